/*
 * Toggles permission for disk reads on the calling thread under StrictMode, which exists from API
 * 9. Enabling saves the policy returned by allowThreadDiskReads only once, so a repeated enable
 * keeps the original. Disabling restores that policy and clears the saved copy.
 */
package com.opera.max.core.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;

@TargetApi(9)
class StrictModeCompat extends CompatHelper {
	private static StrictMode.ThreadPolicy savedPolicy = null;
    private static StrictMode.ThreadPolicy savedPolicyBackup = null;

    @Override
    public final void setEnabled(boolean enable) {   
        if (Build.VERSION.SDK_INT >= 9) {
            if (enable) {
                if (savedPolicy == null) {
                    savedPolicy = StrictMode.allowThreadDiskReads();
                }
            } else if (savedPolicy != null) {
                StrictMode.setThreadPolicy(savedPolicy);
                savedPolicy = null;
            }
        }
    }
}
