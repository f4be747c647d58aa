/*
 * Holds an AppSettings reference, a preference key and a fixed default of 0, and defines no
 * accessors.
 */
package com.opera.max.core;

public final class LongPreference {

    final AppSettings settings;
    private final String key;
    private final long defaultValue;

    LongPreference(AppSettings settings, String key) {
        this.settings = settings;
        this.key = key;
        this.defaultValue = 0;
    }
}
