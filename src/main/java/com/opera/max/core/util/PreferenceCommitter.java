package com.opera.max.core.util;

import android.content.SharedPreferences;

public final class PreferenceCommitter {
    /** Writes the edits in the background. */
    public static void commit(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
