/*
 * Each subclass names its own preferences file; the set lives under the "names" key. A change
 * reads a fresh copy, edits it and writes the whole set back, and every public method is
 * synchronized on the store so such read-modify-write steps don't interleave.
 */
package com.opera.max.core.web;

import android.content.Context;
import android.content.SharedPreferences;

import com.opera.max.core.ApplicationEnvironment;

import java.util.HashSet;
import java.util.Set;

/**
 * A set of names kept in preferences, for the saving lists of SavingManager.
 */
abstract class PackageSetStore {
    private final SharedPreferences prefs;

    PackageSetStore(String name) {
        prefs = ApplicationEnvironment.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    final synchronized void put(String name, boolean present) {
        Set<String> names = getAll();
        // Writes only when the add or remove actually changed the set, so adding a name already
        // present costs no write.
        if (present ? names.add(name) : names.remove(name)) {
            prefs.edit().putStringSet("names", names).apply();
        }
    }

    public final synchronized boolean contains(String name) {
        return prefs.getStringSet("names", new HashSet<String>()).contains(name);
    }

    /** A copy. */
    public final synchronized Set<String> getAll() {
        // A copy is returned because the set SharedPreferences hands out must not be modified in
        // place.
        return new HashSet<String>(prefs.getStringSet("names", new HashSet<String>()));
    }

    public final synchronized void clear() {
        prefs.edit().remove("names").apply();
    }

    final SharedPreferences prefs() {
        return prefs;
    }
}
