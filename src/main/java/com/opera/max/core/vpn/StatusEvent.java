package com.opera.max.core.vpn;

/**
 * Posted when the tunnel reports a failure status.
 */
public final class StatusEvent {
    public final int status;

    public StatusEvent(int status) {
        this.status = status;
    }
}
