package com.opera.max.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.opera.max.core.ApplicationEnvironment;

/**
 * The editor is held across calls instead of committed at once, hence the lint suppression.
 */
@SuppressLint("CommitPrefEdits")
public final class AppPreferences {

    public final SharedPreferences preferences;
    /**
     * One editor is shared by all setters. Each setter applies right away, so edits from different
     * callers go through this editor.
     */
    public final SharedPreferences.Editor editor;

    public AppPreferences(String preferencesFileName) {
        this.preferences = ApplicationEnvironment.getAppContext().getSharedPreferences(
                preferencesFileName, Context.MODE_PRIVATE);
        this.editor = preferences.edit();
    }

    public final void applyChanges() {
        // apply updates memory at once and writes to disk asynchronously.
        editor.apply();
    }

    public final void commit() {
        applyChanges();
    }

    public final void removeKey(String key) {
        editor.remove(key);
        editor.apply();
    }

    public final String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public final void setString(String key, String value) {
        editor.putString(key, value);
        applyChanges();
    }

    public final boolean getBoolean(String key) {
        // Missing keys read as false.
        return preferences.getBoolean(key, false);
    }

    public final void setBoolean(String key, boolean data) {
        editor.putBoolean(key, data);
        applyChanges();
    }
}
