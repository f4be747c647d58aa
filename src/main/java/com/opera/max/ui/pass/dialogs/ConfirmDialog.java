package com.opera.max.ui.pass.dialogs;

import com.opera.max.R;

/**
 * Asks the user to confirm logging out; the listener acts on OK.
 */
public final class ConfirmDialog extends TitleStyle {

    @Override
    protected final String getMessage() {
        return getString(R.string.pass_my_passes_dialog_message_logout);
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
