package com.opera.max.core.util;

public final class UsageRecord {
    long cellularTime = 0;
    long idleTime = 0;
    long wifiTime = 0;
    long otherTime = 0;
    final long startTime;

    public UsageRecord(long startTime) {
        // Stores the end of the given day, which the tracker compares against to detect a day
        // rollover.
        this.startTime = TimeRange.endOfDay(startTime);
    }

    public final void addCellularTime(long time) {
        cellularTime += time;
    }

    public final void addIdleTime(long time) {
        idleTime += time;
    }

    public final void addWifiTime(long time) {
        wifiTime += time;
    }
}
