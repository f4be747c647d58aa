package com.opera.max.core.util;

/**
 * Lets the calling thread touch the disk between setAllowed(true) and setAllowed(false).
 */
public final class DiskAccessGuard {
    private static final DiskAccessGuard instance = new DiskAccessGuard();

    public static DiskAccessGuard getInstance() {
        return instance;
    }

    public void setAllowed(boolean allowed) {
        CompatHelper.getInstance().setEnabled(allowed);
    }
}
