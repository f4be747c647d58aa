/*
 * Confirm dialog about the VPN with its own title, message and button labels. The OK path reports
 * the disconnect dialog as denied and saving as off. The cancel path starts the VPN through
 * VpnHelper and reports allowed and saving on. A touch outside does not close it.
 */
package com.opera.max.ui.packagequery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.opera.max.R;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.util.DecisionResult;
import com.opera.max.core.util.EntryPoint;
import com.opera.max.core.web.VpnHelper;
import com.opera.max.ui.pass.dialogs.MessageConfirmDialog;

public class VpnPermissionDialog extends MessageConfirmDialog {


    @Override
    protected final View createContentView(LayoutInflater inflater,
            ViewGroup parent) {
        // The base view is built first, then the title is set.
        View view = super.createContentView(inflater, parent);
        setTitle(getString(R.string.v5_confirm_title));
        return view;
    }

    @Override
    protected final String getMessage() {
        return getString(R.string.DREAM_QUERY_HINT_TEXT);
    }

    @Override
    protected final String getPositiveText() {
        return getString(R.string.v5_confirm_open);
    }

    @Override
    protected final String getNegativeText() {
        return getString(R.string.v5_confirm_close);
    }

    @Override
    protected final void releaseViews() {
    }

    @Override
    protected void onOK() {
        super.onOK();
        AnalyticsEvents.reportVpnDisconnectDialog(DecisionResult.DENIED);
        AnalyticsEvents.reportSavingToggle(false, EntryPoint.ON_VPN_DIALOG);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        // The VPN starts from the hosting activity before the analytics calls.
        VpnHelper.startVpn(getActivity());
        AnalyticsEvents.reportVpnDisconnectDialog(DecisionResult.ALLOWED);
        AnalyticsEvents.reportSavingToggle(true, EntryPoint.ON_VPN_DIALOG);
    }

    @Override
    public final boolean isOutsideCancelable() {
        return false;
    }
}
