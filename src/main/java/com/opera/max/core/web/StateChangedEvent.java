/*
 * Event that VpnStateUpdateTask posts after a state reset, carrying the enabled flag.
 */
package com.opera.max.core.web;

public final class StateChangedEvent {
    public final boolean enabled;

    public StateChangedEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
