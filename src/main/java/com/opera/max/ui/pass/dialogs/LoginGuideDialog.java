package com.opera.max.ui.pass.dialogs;

import com.opera.max.R;

/**
 * Invites a logged-out user to log in after a purchase; the listener opens the user centre on OK.
 */
public final class LoginGuideDialog extends TitleStyle {

    @Override
    protected final String getMessage() {
        return getString(R.string.pass_login_guide_dialog_text);
    }

    @Override
    protected final String getPositiveLabel() {
        return getString(R.string.pass_login_guide_dialog_ok);
    }

    @Override
    protected final String getNegativeLabel() {
        return getString(R.string.pass_login_guide_dialog_cancel);
    }

    @Override
    protected final void releaseViews() {
    }
}
