package com.opera.max.core.web;

/**
 * Posted by ApplicationManager for each package broadcast; subscribers of PackageEvent get it too.
 */
public final class PackageChangeEvent extends PackageEvent {
    public PackageChangeEvent(String packageName, String action) {
        super(packageName, action);
    }
}
