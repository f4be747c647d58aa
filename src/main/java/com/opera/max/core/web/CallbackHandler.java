/*
 * Calls a TimerCallback's onTick whenever this HandlerTask runs; the task is built on the supplied
 * Looper.
 */
package com.opera.max.core.web;

import android.os.Looper;

import com.opera.max.core.util.HandlerTask;

final class CallbackHandler extends HandlerTask {
    final TimerCallback callback;

    public CallbackHandler(TimerCallback callback, Looper looper) {
        super(looper);
        this.callback = callback;
    }

    @Override
    protected final void run() {
        callback.onTick();
    }
}
