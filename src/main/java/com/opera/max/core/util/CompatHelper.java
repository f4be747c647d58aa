/*
 * Creates one shared helper lazily on the first getInstance call. It picks LegacyCompatHelper when
 * the platform API level is 9 or higher and the base class otherwise. The base setEnabled does
 * nothing.
 */
package com.opera.max.core.util;

import android.os.Build;

public class CompatHelper {
    private static CompatHelper  instance    = null;

    public static CompatHelper getInstance() {
        if (instance == null) {
            if (Build.VERSION.SDK_INT >= 9)
                instance = new LegacyCompatHelper();
            else
                instance = new CompatHelper();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
    }
}
