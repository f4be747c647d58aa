/*
 * Lets recurring work run at most once per twelve hours for each caller-chosen key. The last
 * accepted time is kept in a private SharedPreferences file named after the class, so the limit
 * survives restarts. One lazily created singleton, handed out by a synchronized getter, owns those
 * preferences.
 */
package com.opera.max.core.util;

import android.app.AlarmManager;
import android.content.SharedPreferences;

import com.opera.max.core.ApplicationEnvironment;

public final class RunOnceTracker {
    private static RunOnceTracker instance = null;
    /**
     * Twelve hours, i.e. 43,200,000 ms.
     */
    static final long HALF_DAY = 12 * AlarmManager.INTERVAL_HOUR;
    private final SharedPreferences prefs;

    protected RunOnceTracker() {
        prefs = ApplicationEnvironment.getAppContext().getSharedPreferences(getClass().getName(), 0);
    }

    public static synchronized RunOnceTracker getInstance() {
        if (instance == null) {
            instance = new RunOnceTracker();
        }
        return instance;
    }

    // Returns true at most once per half day for the given key and records the time when it does.
    public final boolean isIntervalElapsed(String interval) {
        long now = System.currentTimeMillis();
        // For example, interval "sync" is stored under the preference key
        // "LAST_RUN_TIMESTAMPsync".
        String key = TimestampKey.LAST_RUN_TIMESTAMP.name() + interval;
        // A key that was never stored reads as 0, so the first call for it returns true. If the
        // clock is set back, the difference is negative and calls return false until the clock
        // catches up.
        if (now - prefs.getLong(key, 0) >= HALF_DAY) {
            // apply() updates the in-memory preferences at once and writes to disk asynchronously.
            prefs.edit().putLong(key, now).apply();
            return true;
        }
        else {
            return false;
        }
    }
}
