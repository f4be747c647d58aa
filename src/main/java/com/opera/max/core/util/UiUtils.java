/*
 * Static Android UI helpers for converting dp to pixels, showing a dialog fragment under the
 * single tag "dialog", and guessing from running services whether the soft keyboard is shown.
 */
package com.opera.max.core.util;

import android.app.ActivityManager;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public final class UiUtils {
    /**
     * Converts a density independent pixel value to a value in pixels.
     *
     * @param dp
     *            a density independent pixel value
     */
    public static int dpToPx(float dp) {
        // Uses the system display metrics rather than a particular context's, and the cast
        // truncates: at density 2.0, 1.3 dp gives 2.6 and then 2 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Safely show the specified dialog fragment.
     * @param fm the fragment manager to use
     * @param fragment the fragment to show
     */
    public static void showDialogSafely(FragmentManager fm, DialogFragment fragment) {
        // Any fragment already tagged "dialog" is removed in the same transaction that shows the
        // new one, so the new dialog replaces the previous one.
        FragmentTransaction transaction = fm.beginTransaction();
        final String source = "dialog";
        Fragment previousFragment = fm.findFragmentByTag(source);
        if (previousFragment != null) {
            transaction.remove(previousFragment);
        }

        try {
            // show commits the transaction; if that throws IllegalStateException, for instance
            // after the activity saved its state, the dialog is simply not shown.
            fragment.show(transaction, source);
        } catch (IllegalStateException e) {
            // Ignore
        }
    }

    /**
     * Collects the service class names of all installed input methods and checks them against the
     * running services; any exception or null list gives false.
     */
    public static boolean isKeyboardUp(Context context) {
        try {
            InputMethodManager im = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);

            String[] servicesNames = null;

            List<InputMethodInfo> infos = im.getInputMethodList();
            if (infos != null) {
                servicesNames = new String[infos.size()];
                int idx = 0;
                for (InputMethodInfo info : infos) {
                    servicesNames[idx] = info.getServiceName();
                    ++idx;
                }
            }

            if (servicesNames == null) {
                return false;
            }

            ActivityManager manager = (ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningServiceInfo> services = manager
                    .getRunningServices(Integer.MAX_VALUE);
            if (services == null) {
                return false;
            }

            for (ActivityManager.RunningServiceInfo service : services) {
                for (String imService: servicesNames) {
                    // A running input method service with more than one client counts as shown
                    if (imService.equals(service.service.getClassName()) &&
                            (service.clientCount > 1)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Ignore
        }

        return false;
    }
}
