package com.opera.max.core.util;

/**
 * Counts the app's launches and keeps the time of the last one.
 */
public final class LaunchTracker {
    public static void onLaunch() {
        AppPreferences prefs = new AppPreferences("launch_tracker");
        prefs.preferences.edit()
                .putInt("launch_count", prefs.preferences.getInt("launch_count", 0) + 1)
                .putLong("last_launch_time", System.currentTimeMillis())
                .apply();
    }
}
