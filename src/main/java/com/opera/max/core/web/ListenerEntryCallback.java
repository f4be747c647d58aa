/*
 * Handler callback that unpacks a ListenerEntry message and passes the new state from arg2 to the
 * listener; the old state in arg1 is not used. Messages other than what 0 are left unhandled, or
 * fail an assertion when assertions are enabled.
 */
package com.opera.max.core.web;

import android.os.Handler;
import android.os.Message;

final class ListenerEntryCallback implements Handler.Callback {
    /**
     * Assertion status is taken from ForegroundAppMonitor's class, not this one.
     */
    private static final boolean assertionsOff = !ForegroundAppMonitor.class.desiredAssertionStatus();
    final ListenerEntry owner;
    final ForegroundListener listener;

    ListenerEntryCallback(ListenerEntry listenerEntry, ForegroundListener listener) {
        this.owner = listenerEntry;
        this.listener = listener;
    }

    @Override
    public final boolean handleMessage(Message message) {
        boolean handled = false;
        if (!assertionsOff && message.what != 0) {
            throw new AssertionError();
        }
        if (message.what == 0) {
            handled = true;
            this.listener.onStateChanged(message.arg2);
        }
        return handled;
    }
}
