/*
 * Base for work that a subclass puts in run and schedules on a Handler, which is bound to the main
 * looper unless a looper is passed. post and postDelayed both cancel the one shared runnable
 * first, so at most one run is pending per task and a later call replaces an earlier schedule.
 */
package com.opera.max.core.util;

import android.os.Handler;
import android.os.Looper;

public abstract class HandlerTask {
    private final Handler handler;
    private final Runnable runnable = new Runnable() {
        @Override
        public final void run() {
            HandlerTask.this.run();
        }
    };

    protected abstract void run();

    public HandlerTask() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    public HandlerTask(Looper looper) {
        this.handler = new Handler(looper);
    }

    public void post() {
        cancel();
        this.handler.post(this.runnable);
    }

    public void postDelayed(long delayMillis) {
        cancel();
        this.handler.postDelayed(this.runnable, delayMillis);
    }

    public void cancel() {
        this.handler.removeCallbacks(this.runnable);
    }
}
