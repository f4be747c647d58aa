/*
 * Runs on the main looper: stops the VPN, resets the manager's state, notifies its listeners, then
 * posts StateChangedEvent. The event comes after the reset, so receivers see the new state.
 */
package com.opera.max.core.web;

import com.opera.max.core.util.EventBus;

final class VpnStateUpdateTask implements Runnable {
    final VpnStateHandler owner;
    private final boolean enabled;

    @Override
    public final void run() {
        owner.manager.stop();

        owner.manager.resetState();
        owner.manager.notifyListeners();

        EventBus.post(new StateChangedEvent(enabled));
    }

    public VpnStateUpdateTask(VpnStateHandler owner, final boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }
}
