package com.opera.max.core.interop;

/**
 * The traffic of one uid under one key of a native record.
 */
public final class UidUsage {
    public final int uid;
    public final TrafficCounter usage = new TrafficCounter();
    public final ExtendedUsage extraUsage = new ExtendedUsage();

    public UidUsage(int uid) {
        this.uid = uid;
    }
}
