/*
 * HandlerTask that calls a NetworkChangeListener when run; NetworkMonitor posts it on each network
 * change and cancels it when the listener is replaced.
 */
package com.opera.max.core.vpn;

import com.opera.max.core.util.HandlerTask;

final class NotifyTask extends HandlerTask {
    final NetworkMonitor owner;
    private final NetworkChangeListener listener;

    public NotifyTask(NetworkMonitor networkMonitor, NetworkChangeListener listener) {
        this.owner = networkMonitor;
        this.listener = listener;
    }

    @Override
    protected final void run() {
        this.listener.onChanged();
    }
}
