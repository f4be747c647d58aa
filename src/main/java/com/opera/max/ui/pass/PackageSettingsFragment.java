/*
 * Shows a slot's package settings screen with two entries and routes taps on them. The traffic
 * entry opens the traffic settings activity for the slot, and any other click shows the SMS
 * package edit dialog. The slot id comes from the constructor or a subclass factory and is carried
 * across recreation in the saved state under "SLOT_ID". isGuideShown is the hook a subclass
 * overrides to have the dialog show its inquiry code guide.
 */
package com.opera.max.ui.pass;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.opera.max.R;
import com.opera.max.ui.base.TransitionUtil;
import com.opera.max.ui.drarino.PackageQueryTrafficSettingsActivity;
import com.opera.max.ui.pass.dialogs.SmsPackageEditDialog;
import com.opera.max.ui.v2.SpecifyFragment;

/**
 * The traffic package settings of one slot: its total and used traffic, and the SMS package query
 * (province, operator, package, inquiry code).
 */
public class PackageSettingsFragment extends SpecifyFragment implements View.OnClickListener {

    public PackageSettingsFragment() {
    }

    public PackageSettingsFragment(int slotId) {
        this.slotId = slotId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The slot id already held is kept when the bundle has no "SLOT_ID" key.
            slotId = savedInstanceState.getInt("SLOT_ID", slotId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SLOT_ID", slotId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_pkg_setting_traffic, container, false);
        view.findViewById(R.id.pkg_setting_traffic_entry).setOnClickListener(this);
        view.findViewById(R.id.pkg_setting_sms_entry).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pkg_setting_traffic_entry) {
            Intent intent = new Intent(getActivity(), PackageQueryTrafficSettingsActivity.class);
            intent.putExtra("SLOT_ID", slotId);
            startActivity(intent);
            TransitionUtil.applyTransition(getActivity());
        } else {
            // Only the two entries get this listener here, so any id other than the traffic entry
            // is the SMS entry.
            SmsPackageEditDialog.showDialog(slotId, isGuideShown());
        }
    }

    boolean isGuideShown() {
        return false;
    }
}
