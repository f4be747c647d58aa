package com.opera.max.ui.pass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.opera.max.R;

/**
 * The SMS package query settings of one slot alone; the edit dialog shows the inquiry code guide
 * when asked to.
 */
public class PackageSettingsInquiryFragment extends PackageSettingsFragment {

    private boolean showInquiryCodeSetting;

    public PackageSettingsInquiryFragment() {
    }

    public PackageSettingsInquiryFragment(int slotId) {
        super(slotId);
    }

    public final void setShowInquiryCodeSetting(boolean show) {
        showInquiryCodeSetting = show;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_pkg_setting_query, container, false);
        view.findViewById(R.id.pkg_setting_sms_entry).setOnClickListener(this);
        return view;
    }

    @Override
    final boolean isGuideShown() {
        return showInquiryCodeSetting;
    }
}
