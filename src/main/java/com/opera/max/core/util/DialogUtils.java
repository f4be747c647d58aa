package com.opera.max.core.util;

import android.app.DialogFragment;
import android.app.FragmentManager;

public class DialogUtils {
    /** Shows the dialog unless the app runs silently, even after the host saved its state. */
    public static void showDialog(FragmentManager fragmentManager, DialogFragment dialog) {
        FragmentUtils.showDialog(fragmentManager, dialog, dialog.getClass().getName(), true);
    }
}
