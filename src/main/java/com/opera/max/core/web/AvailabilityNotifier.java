/*
 * Delivers one availability change to one listener as a HandlerTask. run reads isVpnActive when it
 * executes, so the listener gets the state at run time, not at post time.
 */
package com.opera.max.core.web;

import com.opera.max.core.util.HandlerTask;

final class AvailabilityNotifier extends HandlerTask {
    final VpnAvailability availability;
    final VpnStateListener listener;

    public AvailabilityNotifier(VpnAvailability availability, VpnStateListener listener) {
        this.availability = availability;
        this.listener = listener;
    }

    @Override
    protected final void run() {
        listener.onAvailabilityChanged(availability.isVpnActive());
    }

}
