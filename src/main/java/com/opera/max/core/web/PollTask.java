/*
 * Timer task that runs one ForegroundAppMonitor poll: it reads lastResult and lastPollTime under
 * the monitor's lock, refreshes the state and reports it unless no app was found. The snapshot is
 * taken before refreshState so the old state passed on is the one known before this poll.
 */
package com.opera.max.core.web;

import com.opera.max.core.util.TimeRange;

import java.util.TimerTask;

final class PollTask extends TimerTask {
    final ForegroundAppMonitor owner;

    PollTask(ForegroundAppMonitor foregroundAppMonitor) {
        this.owner = foregroundAppMonitor;
    }

    @Override
    public final void run() {
        int lastResult;
        long lastPollTime;
        synchronized (this.owner) {
            lastResult = this.owner.lastResult;
            lastPollTime = this.owner.lastPollTime;
        }
        // A gap over 2500 ms, measured by TimeRange.currentTimeMillis against lastPollTime, makes
        // refreshState skip its 5 second cache.
        boolean useTimeout = (TimeRange.currentTimeMillis() - lastPollTime) > 2500;
        int result = this.owner.refreshState(useTimeout);
        // -3, no app identified, is never reported, so listeners keep the last real id.
        if (result != -3) {
            this.owner.notifyStateChanged(lastResult, result);
        }
    }
}
