package com.opera.max.ui.pass.dialogs;

import com.opera.max.R;

/**
 * Asks whether the passes of the account just logged in are to be used on this device; the
 * listener adopts the account on OK and logs out otherwise.
 */
public final class PassDialogFragment extends TitleStyle {

    @Override
    protected final String getMessage() {
        return getString(R.string.pass_dialog_switch_account);
    }

    @Override
    protected final String getPositiveLabel() {
        return getString(R.string.pass_dialog_btn_ok);
    }

    @Override
    protected final String getNegativeLabel() {
        return getString(R.string.pass_dialog_btn_cancel);
    }

    @Override
    protected final void releaseViews() {
    }
}
