/*
 * Lazily loads one boolean preference through AppSettings, caches it, and can only change it from
 * false to true.
 */
package com.opera.max.core;

public final class BooleanPreference {

    final AppSettings settings;
    private final String key;
    private final boolean defaultValue;
    private boolean cachedValue;
    private boolean loaded;

    BooleanPreference(AppSettings settings, String key, boolean defaultValue) {
        this.settings = settings;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * The first call reads from preferences; later calls return the cache without touching
     * storage.
     */
    public synchronized boolean isSet() {
        if (!loaded) {
            cachedValue = settings.getBoolean(key, defaultValue);
            loaded = true;
        }
        return cachedValue;
    }

    /**
     * Calls isSet first so the cached value is loaded before the comparison; it writes only when
     * the value is still false.
     */
    public synchronized void setTrue() {
        if (!isSet()) {
            settings.setFlagTrue(key);
            cachedValue = true;
        }
    }
}
