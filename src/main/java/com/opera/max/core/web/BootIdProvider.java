package com.opera.max.core.web;

import android.content.Context;
import android.os.SystemClock;

/**
 * Tells boots apart: the minute the device booted, by the wall clock.
 */
final class BootIdProvider {
    private BootIdProvider() {
    }

    static int getBootId(Context context) {
        return (int) ((System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 60000L);
    }
}
