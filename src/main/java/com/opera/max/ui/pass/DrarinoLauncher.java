package com.opera.max.ui.pass;

import android.content.Context;
import android.content.Intent;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.ui.drarino.DrarinoStartActivity;

public final class DrarinoLauncher {
    /**
     * The target intent travels as the ACTIVITY_INTENT extra. NEW_TASK lets a non-activity context
     * start it, and CLEAR_TOP drops anything above an existing DrarinoStartActivity.
     */
    public static void startActivityWrapped(final Intent intent) {
        final Context C = ApplicationEnvironment.getAppContext();
        final Intent t = new Intent(C, DrarinoStartActivity.class);
        t.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        t.putExtra("ACTIVITY_INTENT", intent);
        C.startActivity(t);
    }
}
