package com.opera.max.core.interop.vpn;

import com.opera.max.core.update.ChangeListener;
import com.opera.max.core.update.PassManager;

/**
 * Fires on routing changes and re-reads both the routing value and the status text. Each
 * controller call happens only when the session reports that label changed. It uses the controller
 * given to start().
 */
final class VpnInterop$7 implements ChangeListener {
    final PassManager passManager;
    final VpnControl controller;

    VpnInterop$7(PassManager passManager, VpnControl control) {
        this.passManager = passManager;
        controller = control;
    }

    @Override
    public final void onChanged() {
        if (VpnInterop.vpnSession.setMainLabel(passManager.getTrafficRoutingChannel().packSnapshot())) {
            controller.addDomain(VpnInterop.vpnSession.getMainLabel());
        }

        if (VpnInterop.vpnSession.setExtraLabel(passManager.getStatusText())) {
            controller.addDnsEntry(VpnInterop.vpnSession.getLabel());
        }
    }
}
