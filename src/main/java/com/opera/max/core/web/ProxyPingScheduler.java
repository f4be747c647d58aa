package com.opera.max.core.web;

import android.os.Handler;

/**
 * Runs the proxy ping cycle on a Handler: scheduleCheck posts PingRunnable at once unless a cycle
 * is already pending, and PingTask clears pending only after a successful ping.
 */
public final class ProxyPingScheduler {
    public static ProxyPingScheduler instance;
    final Handler handler;
    final Runnable checkRunnable;
    boolean pending;

    {
        // Handler() binds to the constructing thread's Looper, so the scheduler must be created on
        // a thread that has one.
        this.handler = new Handler();
        this.checkRunnable = new PingRunnable(this);
    }

    public final void scheduleCheck() {
        // pending guards against overlapping cycles and stays set through retries.
        if (!this.pending) {
            this.pending = true;
            this.handler.postDelayed(this.checkRunnable, 0);
        }
    }
}
