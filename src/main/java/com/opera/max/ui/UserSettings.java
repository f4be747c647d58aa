/*
 * Keeps UI user preferences in the ui_user_settings shared-preferences file through
 * PreferenceStore, with defaults supplied as a Bundle, behind a lazily created singleton.
 */
package com.opera.max.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.PreferenceStore;

public class UserSettings extends PreferenceStore {
    private static volatile UserSettings instance;
    private static final String SHARED_PREF_NAME = "ui_user_settings";

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the lock ensures only one is created.
     */
    public static UserSettings getInstance() {
        if (instance == null) {
            synchronized (UserSettings.class) {
                if (instance == null) {
                    instance = new UserSettings();
                }
            }
        }
        return instance;
    }

    @Override
    protected final SharedPreferences getPreferences() {
        // Mode 0 is MODE_PRIVATE.
        return ApplicationEnvironment.getAppContext().getSharedPreferences(SHARED_PREF_NAME, 0);
    }

    @Override
    protected final Bundle createDefaults() {
        final Bundle bundle = new Bundle();
        bundle.putInt("ENABLE_DAILY_TRAFFIC_LIMIT", 0);
        bundle.putInt("DAILY_TRAFFIC_LIMIT", -1);
        bundle.putInt("DAILY_TRAFFIC_LIMIT_RATIO", 3);
        bundle.putInt("DAILY_TRAFFIC_LIMIT_PROMPT_SHOWN", 0);
        bundle.putInt("IGNORE_DAILY_TRAFFIC_LIMIT_WARNING", 0);
        bundle.putString("DAILY_TRAFFIC_LIMIT_ID", "");
        // The default is stored as RATIO's ordinal, 0, so reordering the enum would change the
        // meaning of stored values.
        bundle.putInt("DAILY_TRAFFIC_LIMIT_TYPE", DailyTrafficLimitType.RATIO.ordinal());
        bundle.putInt("DAILY_TRAFFIC_LIMIT_NEVER_ENABLED", 1);
        return bundle;
    }

    public final boolean isDailyTrafficLimitEnabled() {
        return this.getBool("ENABLE_DAILY_TRAFFIC_LIMIT");
    }

    public final void setDailyTrafficLimit(final int n) {
        this.putInt("DAILY_TRAFFIC_LIMIT", n);
    }

    public final int getDailyTrafficLimitRatio() {
        return this.getInt("DAILY_TRAFFIC_LIMIT_RATIO");
    }

    public final DailyTrafficLimitType getDailyTrafficLimitType() {
        // Maps the stored ordinal back through values(): 0 gives RATIO and 1 gives VALUE.
        return DailyTrafficLimitType.values()[this.getInt("DAILY_TRAFFIC_LIMIT_TYPE")];
    }
}
