/*
 * Lifecycle states of the VPN connection, with predicates that group them.
 */
package com.opera.max.core.web;

public enum VpnConnectionState {
    DISCONNECTED,
    STOPPED,
    STARTING,
    STARTED,
    STOPPING,
    ;

    public final boolean isStarted() {
        return this == STARTED;
    }

    public final boolean isStarting() {
        return this == STARTING;
    }

    /**
     * Active covers STARTING as well as STARTED, unlike isStarted.
     */
    public final boolean isActive() {
        return (this == STARTED) || (this == STARTING);
    }

    /**
     * DISCONNECTED also counts as stopped; STOPPING does not.
     */
    public final boolean isStopped() {
        return (this == STOPPED) || (this == DISCONNECTED);
    }

    public final boolean isStopping() {
        return this == STOPPING;
    }

    public final boolean isDisconnected() {
        return this == DISCONNECTED;
    }
}
