/*
 * The content view comes from TitleStyle. This class then sets the VPN warning title and hides the
 * cancel button. Message and OK label come from string resources through getMessage and getOkText.
 */
package com.opera.max.ui.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.opera.max.R;
import com.opera.max.core.web.VpnStateManager;
import com.opera.max.ui.pass.dialogs.TitleStyle;

/** Non-cancelable warning dialog whose OK action stops the VPN. */
public final class VpnDisableDialog extends TitleStyle {
    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = super.createContentView(inflater, container);
        setTitle(getString(R.string.v2_vpn_warning_title));
        hideCancelButton();
        // Blocks dismissal by back press or outside touch, leaving the OK button as the only way
        // out.
        setCancelable(false);
        return rootView;
    }

    @Override
    protected final void releaseViews() {
    }

    @Override
    protected final void onOK() {
        // Base OK handling runs before the VPN is stopped.
        super.onOK();
        VpnStateManager.getInstance().stop();
    }

    @Override
    protected final void onCancel() {
        super.onCancel();
    }

    @Override
    protected final String getMessage() {
        return getString(R.string.v2_vpn_warning_message);
    }

    @Override
    protected final String getOkText() {
        return getString(R.string.drarino_disable_vpn);
    }
}
