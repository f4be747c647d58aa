/*
 * Package-usage confirm dialog with the reminder layout and only an OK button. isOutsideCancelable
 * is overridden to false, so a touch outside the dialog does not close it.
 */
package com.opera.max.ui.packagequery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.opera.max.R;
import com.opera.max.ui.pass.dialogs.ConfirmDialogBase;

public class ReminderDialog extends ConfirmDialogBase {
    @Override
    protected final void releaseViews() {
    }

    @Override
    protected final View createContentView(LayoutInflater inflater,
            ViewGroup parent) {
        setTitle(getString(R.string.DREAM_PACKAGE_USAGE));
        hideCancelButton();
        return inflater.inflate(R.layout.package_alert_reminder, parent, false);
    }

    @Override
    public final boolean isOutsideCancelable() {
        return false;
    }
}
