/*
 * Pairs a ForegroundListener with a Handler on the listener's chosen Looper, so states found on
 * the poll thread arrive on that looper's thread.
 */
package com.opera.max.core.web;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ListenerEntry {
    final ForegroundListener listener;
    private final Handler handler;

    public ListenerEntry(ForegroundListener listener, Looper looper) {
        this.listener = listener;
        this.handler = new Handler(looper, new ListenerEntryCallback(this, listener));
    }

    public final void postState(int oldState, int newState) {
        // Dropping any undelivered message first means a slow looper receives only the newest
        // state, not a backlog.
        cancelPending();
        // Message what 0 carries oldState in arg1 and newState in arg2.
        Message msg = this.handler.obtainMessage(0, oldState, newState);
        this.handler.sendMessage(msg);
    }

    public final void cancelPending() {
        this.handler.removeMessages(0);
    }
}
