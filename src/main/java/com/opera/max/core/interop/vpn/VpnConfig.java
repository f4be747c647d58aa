/*
 * Stores each ConfigOption as a boolean preference under the option's name, false until set.
 * setEnabled tells the OptionListener observers on the calling thread only when a value really
 * changes. One instance serves the process, built on the application context. The observer list is
 * copy-on-write, so an observer may add or remove itself while it is being told.
 */
package com.opera.max.core.interop.vpn;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The VPN options, kept in preferences; observers hear of each change.
 */
public final class VpnConfig {
    /** The engine takes its default proxy addresses from NativeVPN.getDefaultIp. */
    public static boolean legacyMode = false;
    public static boolean directSwitchSupported = false;

    private static VpnConfig instance;
    private final SharedPreferences prefs;
    private final List<OptionListener> observers = new CopyOnWriteArrayList<OptionListener>();

    private VpnConfig(Context context) {
        prefs = context.getSharedPreferences("com.opera.max.vpn_config", Context.MODE_PRIVATE);
    }

    public static synchronized VpnConfig getInstance(Context context) {
        if (instance == null) {
            instance = new VpnConfig(context.getApplicationContext());
        }
        return instance;
    }

    public final boolean isEnabled(ConfigOption option) {
        return prefs.getBoolean(option.name(), false);
    }

    public final void setEnabled(ConfigOption option, boolean enabled) {
        // Setting the value an option already has writes nothing and tells no one.
        if (isEnabled(option) != enabled) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so isEnabled sees the new value right away.
            prefs.edit().putBoolean(option.name(), enabled).apply();
            for (OptionListener observer : observers) {
                observer.onOptionChanged(option);
            }
        }
    }

    public final void addObserver(OptionListener observer) {
        observers.add(observer);
    }

    public final void removeObserver(OptionListener observer) {
        observers.remove(observer);
    }

    /**
     * Reaches the same list as addObserver, which takes duplicates, so adding one listener through
     * both names tells it twice.
     */
    public final void addListener(OptionListener listener) {
        addObserver(listener);
    }

    public final void removeListener(OptionListener listener) {
        removeObserver(listener);
    }
}
