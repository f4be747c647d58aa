package com.opera.max.core.web;

/**
 * A package was added, replaced or removed (action is the broadcast's action).
 */
public class PackageEvent {
    public final String packageName;
    public final String action;

    public PackageEvent(String packageName, String action) {
        this.packageName = packageName;
        this.action = action;
    }
}
