package com.opera.max.core.analytics;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a ClusterLocator on its looper after a delay; a new schedule replaces a pending one.
 */
public final class ClusterRefreshHandler extends Handler {
    private final ClusterLocator locator;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            locator.locate();
        }
    };

    public ClusterRefreshHandler(ClusterLocator locator, Looper looper) {
        super(looper);
        this.locator = locator;
    }

    public void scheduleRefresh(long delayMs) {
        removeCallbacks(refresh);
        postDelayed(refresh, delayMs);
    }
}
