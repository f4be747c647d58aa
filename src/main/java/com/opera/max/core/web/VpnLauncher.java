package com.opera.max.core.web;

/**
 * Starts the VPN from a screen that can ask for the permission.
 */
public abstract class VpnLauncher {
    public abstract void start() throws VpnStartException;

    /** Whether the start needs the permission screen. */
    public boolean isAvailable() {
        return true;
    }

    /** Ends a start under way; false when none was. */
    public boolean cancel() {
        return false;
    }
}
