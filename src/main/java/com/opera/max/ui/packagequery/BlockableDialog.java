/*
 * Base dialog fragment that is never shown while the user settings ask the app to run silently. It
 * always uses the untitled dialog theme. Its cancel behavior follows two flags that subclasses can
 * override: isOutsideCancelable controls closing by a touch outside, and isBackCancelable controls
 * closing by the back key.
 */
package com.opera.max.ui.packagequery;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.opera.max.R;
import com.opera.max.core.UserSettings;
import com.opera.max.ui.WorkaroundDialogFragment;

public class BlockableDialog extends WorkaroundDialogFragment {
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // When the dialog is suppressed, this returns -1 in place of a back stack id and commits
        // nothing.
        return UserSettings.getInstance().isRunSilently() ? -1 : super
                .show(transaction, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_theme);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The dialog is only reachable here, after the view exists, so the outside-touch
            // setting is applied at this point.
            getDialog().setCanceledOnTouchOutside(isOutsideCancelable());
        }
        // The dialog is made fully non-cancelable only when both flags are false, because
        // setCancelable(false) also blocks the back key.
        if (!isOutsideCancelable() && !isBackCancelable()) {
            setCancelable(false);
        }
    }

    @Override
    public void dismiss() {
        // A fragment that is not attached to any manager is left alone here, so dismissing it
        // before it is shown or after it is detached does nothing.
        if (getFragmentManager() != null) {
            super.dismiss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }

    public boolean isBackCancelable() {
        return true;
    }

    public boolean isOutsideCancelable() {
        return true;
    }
}
