/*
 * A singleton that stores one boolean flag per key in AppPreferences named "NotifierManager". show
 * sets flags, dismiss clears them, and isAnyNotified tests a comma-separated list. Each call that
 * changes a stored flag posts one empty NotifierEvent to EventBus on the main thread, which
 * Notifier views use to refresh. checkUpgrade compares the stored version code with the current
 * one once per process, clears "upgrade" after an increase, and stores the current version.
 */
package com.opera.max.ui.notifier;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.opera.max.core.util.AppPreferences;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.EventBus;

/**
 * Keeps track of all the states of different sources that need to notify the user.
 *
 * So far, it is a singleton.
 */
public final class NotifierManager {
    private final static NotifierManager instance = new NotifierManager();

    public static NotifierManager getInstance() {
        return instance;
    }

    private final AppPreferences prefs = new AppPreferences("NotifierManager");
    /**
     * Updates are posted through the main looper, so EventBus subscribers get the event from the
     * UI thread whatever thread changed the flag.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Held only in memory, so the upgrade check runs again in each new process.
     */
    private boolean initialized = false;

    public final void checkUpgrade() {
        if (initialized) {
            return;
        }
        // -1 when no version was stored, so a first install counts as an upgrade: with oldVersion
        // -1 and currentVersion 3, 3 > -1 and "upgrade" is dismissed.
        int oldVersion = prefs.preferences.getInt("version", -1);
        int currentVersion = DeviceInfo.getVersionCode();
        if (currentVersion != oldVersion) {
            // On a downgrade the flag is left as it is, but the lower version is still stored
            // below.
            if (currentVersion > oldVersion) {
                // upgrading
                dismiss("upgrade");
            }

            if (!TextUtils.equals("none", "none")) {
                markShown("none");
            }

            prefs.editor.putInt("version", currentVersion);
            prefs.commit();
        }
        initialized = true;
    }

    /**
     * True for null or empty input and for a non-empty key without a comma; for example "a" gives
     * true and "a,b" gives false.
     */
    private static boolean isSingleKey(String feature) {
        return TextUtils.isEmpty(feature) ? true : !TextUtils.isEmpty(feature)
                && !feature.contains(",");
    }

    /**
     * Splits on commas and trims each part: "a, b" checks "a" then "b" and returns on the first
     * set flag. Null or empty input returns false.
     */
    public final boolean isAnyNotified(String features) {
        if (!TextUtils.isEmpty(features)) {
            String[] splitFeatures = features.split(",");
            for (String feature : splitFeatures) {
                feature = feature.trim();
                if (prefs.getBoolean(feature)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only input that passes isSingleKey is processed, so "a,b" is ignored as a whole. A key is
     * cleared only if it exists and is currently true, which avoids posting an event when nothing
     * changed.
     */
    public final void dismiss(String features) {
        boolean updated = false;
        if (isSingleKey(features)) {
            String[] splitFeatures = features.split(",");
            for (String feature : splitFeatures) {
                if (prefs.preferences.contains(feature) && prefs.getBoolean(feature)) {
                    prefs.setBoolean(feature.trim(), false);
                    updated = true;
                }
            }
        }

        if (updated) {
            postUpdate();
        }
    }

    /**
     * Subject to the same single-key restriction as dismiss.
     */
    public final void show(String features) {
        if (isSingleKey(features)) {
            markShown(features);
        }
    }

    private void markShown(String features) {
        boolean updated = false;
        for (final String key : features.split(",")) {
            // Keys already set are skipped, so showing an active key again posts no event.
            if (!prefs.getBoolean(key)) {
                updated = true;
                prefs.setBoolean(key.trim(), true);
            }
        }

        if (updated) {
            postUpdate();
        }
    }

    private NotifierManager() {
    }

    /**
     * One event is posted per changing call, however many keys changed, and it is queued rather
     * than delivered synchronously.
     */
    private void postUpdate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.post(new NotifierEvent());
            }
        });
    }
}
