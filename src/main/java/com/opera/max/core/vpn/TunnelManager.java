package com.opera.max.core.vpn;

import com.opera.max.core.util.EventBus;

/**
 * The root tunnel helper (tunman) of rooted devices. Its helper process is part of the device-side
 * native engine, which this build has no copy of (see stubs/native): the socket is never ready, so
 * start() reports that the tunnel mode is not in use and the VPN service carries the traffic.
 */
public final class TunnelManager {
    private static TunnelManager instance;
    private boolean active;

    public static synchronized TunnelManager getInstance() {
        if (instance == null) {
            instance = new TunnelManager();
        }
        return instance;
    }

    public static boolean isSocketReady() {
        return false;
    }

    /**
     * A status other than 0 is a failure, posted as a StatusEvent.
     */
    public static void notifyStatus(int status) {
        if (status != 0) {
            EventBus.post(new StatusEvent(status));
        }
    }

    public final void start() {
        active = isSocketReady();
        EventBus.post(new TunModeEvent(active));
    }

    public final boolean isActive() {
        return active;
    }
}
