package com.opera.max.core.interop.vpn;

import com.opera.max.core.update.ChangeListener;
import com.opera.max.core.update.PassManager;

/**
 * Fires on routing changes and re-reads both the routing value and the status text. Each
 * controller call happens only when the session reports that label changed. It uses the controller
 * given to start().
 */
final class VpnInterop$7 implements ChangeListener {
    final PassManager network;
    final VpnControl listener;

    VpnInterop$7(PassManager passManager, VpnControl control) {
        network = passManager;
        listener = control;
    }

    @Override
    public final void onChanged() {
        if (VpnInterop.vpnSession.setMainLabel(network.getTrafficRoutingChannel().packSnapshot())) {
            listener.addDomain(VpnInterop.vpnSession.getMainLabel());
        }

        if (VpnInterop.vpnSession.setExtraLabel(network.getStatusText())) {
            listener.addDnsEntry(VpnInterop.vpnSession.getLabel());
        }
    }
}
