/*
 * Lazily loads one string preference through AppSettings, caches it, and writes back only values
 * that differ from the cache.
 */
package com.opera.max.core;

import com.opera.max.core.util.StringUtils;

public final class StringPreference {

    final AppSettings settings;
    private final String key;
    private final String defaultValue;
    private String cachedValue;
    private boolean loaded;

    StringPreference(AppSettings settings, String key) {
        this.settings = settings;
        this.key = key;
        // With a null default, get returns null for a key that was never stored.
        this.defaultValue = null;
    }

    /**
     * The first call reads from preferences; later calls return the cache.
     */
    public synchronized String get() {
        if (!loaded) {
            cachedValue = settings.getString(key, defaultValue);
            loaded = true;
        }
        return cachedValue;
    }

    public synchronized void set(String value) {
        // Null-safe comparison, so setting null over null or an equal string causes no write.
        if (!StringUtils.equalsNullSafe(get(), value)) {
            settings.putString(key, value);
            cachedValue = value;
        }
    }
}
