/*
 * Shows a DialogFragment unless UserSettings reports run-silently. It first removes any fragment
 * already under the same tag inside the same transaction, so the tag stays unique.
 */
package com.opera.max.core.util;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.opera.max.core.UserSettings;

public final class FragmentUtils {
    public static void showDialog(FragmentManager fragmentManager, DialogFragment dialog, String tag, boolean asynchronous) {
        if(!UserSettings.getInstance().isRunSilently()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            
            Fragment prevDialog = fragmentManager.findFragmentByTag(tag);
            if (prevDialog != null) {
                transaction.remove(prevDialog);
            }
            
            // commitAllowingStateLoss does not throw after the activity's state is saved, but the
            // change can be lost on restore; the other branch lets DialogFragment.show add the
            // dialog and commit.
            if (asynchronous) {
                transaction.add(dialog, tag);
                transaction.commitAllowingStateLoss();
            } else {
                dialog.show(transaction, tag);
            }
        }
    }
}
