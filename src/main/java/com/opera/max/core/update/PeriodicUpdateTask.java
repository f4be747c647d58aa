/*
 * Counts down the pass's remaining time and reports it to listeners about once a second.
 * setActive(true) fixes nextRunTime as an elapsed-realtime deadline and starts scheduleNext, which
 * reposts the timer and notifies the remaining milliseconds until the deadline passes, then
 * cancels and notifies 0.
 */
package com.opera.max.core.update;

import android.content.Context;
import android.os.SystemClock;

import com.opera.max.core.util.HandlerTask;

public final class PeriodicUpdateTask extends Updater {
    private HandlerTask timer = new HandlerTask() {
        @Override
        protected final void run() {
            PeriodicUpdateTask.this.scheduleNext();
        }
    };
    /**
     * Deadline in elapsed-realtime milliseconds; -1 means no countdown, and isScheduled treats any
     * value above 0 as running.
     */
    private long nextRunTime = -1;

    public PeriodicUpdateTask(Context context, Pass app) {
        super(context, app);
    }

    @Override
    public final long getLastUpdateTime() {
        return this.app.getRemainingTime();
    }

    @Override
    protected final void stop() {
        cancelTimer();
    }

    @Override
    protected final void resume() {
    }

    @Override
    protected final void setEnabled(boolean enabled) {
        // Either value stops the countdown; only setActive(true) starts one.
        cancelTimer();
    }

    @Override
    protected final void setActive(boolean active) {
        if (active) {
            cancelTimer();
            this.nextRunTime = SystemClock.elapsedRealtime() + this.app.getRemainingTime();
            scheduleNext();
            return;
        }
        cancelTimer();
    }

    final void scheduleNext() {
        if (isScheduled()) {
            long timeout = this.nextRunTime - SystemClock.elapsedRealtime();
            if (timeout < 0) {
                timeout = 0;
            }

            if (timeout == 0) {
                cancelTimer();
                notifyListeners(0);
            } else {
                // Tick again shortly after the next whole second boundary.
                this.timer.postDelayed(500 + (timeout % 1000));
                notifyListeners(timeout);
            }
        }
    }

    private void cancelTimer() {
        if (isScheduled()) {
            this.nextRunTime = -1;
            this.timer.cancel();
        }
    }

    private boolean isScheduled() {
        return this.nextRunTime > 0;
    }
}
