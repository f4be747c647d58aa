/*
 * Holds the listeners for one VpnAvailability, each wrapped in an AvailabilityNotifier bound to
 * it, so notifyListeners posts a task per listener instead of calling it directly. All methods
 * synchronize on the list.
 */
package com.opera.max.core.web;

import java.util.ArrayList;
import java.util.List;

final class AvailabilityListenerList {
    final VpnAvailability availability;
    private final List<AvailabilityNotifier> listeners;

    AvailabilityListenerList(VpnAvailability availability) {
        this.availability = availability;
        listeners = new ArrayList<>();
    }

    public final synchronized void addListener(VpnStateListener listener) {
        this.listeners.add(new AvailabilityNotifier(availability, listener));
    }

    /**
     * Matches by reference, removes only the first wrapper found and cancels it so a posted
     * notification is dropped. A listener added twice needs two removals. Returns false if none
     * matched.
     */
    public final synchronized boolean removeListener(VpnStateListener listener) {

        boolean removed = false;

        for (int j = 0; j < this.listeners.size(); j++) {
            AvailabilityNotifier notifier = this.listeners.get(j);
            if (notifier.listener == listener) {
                notifier.cancel();
                this.listeners.remove(j);
                removed = true;
                break;
            }
        }

        return removed;
    }

    public final synchronized void notifyListeners() {
        for (AvailabilityNotifier notifier : this.listeners) {
            notifier.post();
        }
    }
}
