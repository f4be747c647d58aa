/*
 * Provides typed settings on top of SharedPreferences, with a Bundle of default values. Subclasses
 * supply both the preferences and the defaults. Booleans are stored as the ints 1 and 0. Each put
 * method writes with apply and notifies Observers with the key, but only when the new value
 * differs from the value read just before the write. The constructor calls both abstract methods,
 * so a subclass's implementations must not depend on that subclass's instance fields, which are
 * still unset at that point.
 */
package com.opera.max.core;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Observable;

public abstract class PreferenceStore extends Observable {

    SharedPreferences prefs;
    Bundle defaults;

    public PreferenceStore() {
        this.prefs = this.getPreferences();
        this.defaults = this.createDefaults();
    }

    protected abstract SharedPreferences getPreferences();

    protected abstract Bundle createDefaults();

    public final boolean getBool(String s) {
        // Any nonzero stored int reads as true, not only 1.
        return this.getInt(s) != 0;
    }

    public final void putBool(String s, boolean z) {
        this.putInt(s, ((true == z) ? 1 : 0));
    }

    public final boolean getBoolean(String s) {
        return getBool(s);
    }

    public final void setBoolean(String s, boolean z) {
        putBool(s, z);
    }

    public final int getInt(String s) {
        // Values are looked up in this order: the stored value, then the Bundle default, then 0.
        return this.prefs.getInt(s, this.defaults.getInt(s, 0));
    }

    @SuppressLint("CommitPrefEdits")
    public final void putInt(String s, int n) {
        // The old value is read before the edit so that observers are told only about real
        // changes. apply updates the in-memory preferences at once and writes to disk in the
        // background.
        int old = this.getInt(s);
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt(s, n);
        edit.apply();
        if (n != old) {
            this.notifyChanged(s);
        }
    }

    public final long getLong(String s) {
        return this.prefs.getLong(s, this.defaults.getLong(s, 0));
    }

    public final void putLong(String s, long n) {
        long old = this.getLong(s);
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putLong(s, n);
        edit.apply();
        if (n != old) {
            this.notifyChanged(s);
        }
    }

    public final float getFloat(String s) {
        return this.prefs.getFloat(s, this.defaults.getFloat(s, 0));
    }

    public final String getString(String s) {
        // A key with no string default falls back to an empty string instead of null.
        String string = this.defaults.getString(s);
        if (string == null) {
            string = "";
        }
        return this.prefs.getString(s, string);
    }

    @SuppressLint("CommitPrefEdits")
    public final void putString(String s, String string) {
        String old = this.getString(s);
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString(s, string);
        edit.apply();
        // Observers are notified when a null value replaces a non-null one, or when a non-null
        // value is not equal to the old one.
        if (((string == null) && (string != old)) || ((string != null) && !string.equals(old))) {
            this.notifyChanged(s);
        }
    }

    final void notifyChanged(String s) {
        // Observable.notifyObservers does nothing unless setChanged has been called first.
        this.setChanged();
        this.notifyObservers(s);
    }

}
