/*
 * HandlerTask that, when run, hands its listener the manager's isEnabled value at that moment
 * rather than when it was posted, so the listener sees the state current when it runs.
 */
package com.opera.max.core.web;

import com.opera.max.core.util.HandlerTask;

public final class Ipv6StateNotifier extends HandlerTask {
    final Ipv6Manager manager;
    public final Ipv6StateListener listener;

    public Ipv6StateNotifier(Ipv6Manager ipv6Manager, Ipv6StateListener ipv6StateListener) {
        this.manager = ipv6Manager;
        this.listener = ipv6StateListener;
    }

    @Override
    protected final void run() {
        this.listener.onEnabledChanged(this.manager.isEnabled());
    }
}
