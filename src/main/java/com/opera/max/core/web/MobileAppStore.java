/*
 * A PackageSetStore in its own preferences file holding the mobile saving list, plus one boolean
 * for whether that saving is on. add and remove both go through put with true or false.
 */
package com.opera.max.core.web;

/**
 * Apps listed for saving on mobile networks, and whether that automatic saving is on.
 */
public final class MobileAppStore extends PackageSetStore {
    private static MobileAppStore instance;

    private MobileAppStore() {
        super("com.opera.max.mobile_apps");
    }

    public static synchronized MobileAppStore getInstance() {
        if (instance == null) {
            instance = new MobileAppStore();
        }
        return instance;
    }

    public final void setEnabled(boolean enabled) {
        // Kept in the same preferences file as the names but under its own key; it reads as off
        // until first set.
        prefs().edit().putBoolean("enabled", enabled).apply();
    }

    public final boolean isEnabled() {
        return prefs().getBoolean("enabled", false);
    }

    public final void add(String packageName) {
        put(packageName, true);
    }

    public final void remove(String packageName) {
        put(packageName, false);
    }
}
