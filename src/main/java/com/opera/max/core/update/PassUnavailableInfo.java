/*
 * Icon and localized strings shown for an unavailable pass. message is null with both
 * constructors; Pass uses the two-argument one, and either argument may be null.
 */
package com.opera.max.core.update;

public final class PassUnavailableInfo {
    public final AppSizeStats icon;
    public final String message;
    public final String strings;

    public PassUnavailableInfo() {
        this.icon = null;
        this.strings = null;
        this.message = null;
    }

    public PassUnavailableInfo(AppSizeStats icon, String strings) {
        this.icon = icon;
        this.strings = strings;
        this.message = null;
    }
}
