package com.opera.max.core.interop.vpn;

import com.opera.max.core.update.ChangeListener;
import com.opera.max.core.update.PassManager;

/**
 * Available-pass changes re-read only the status text, so only the extra label is updated and the
 * full label sent.
 */
final class VpnInterop$6 implements ChangeListener {
    final PassManager network;
    final VpnControl listener;

    VpnInterop$6(PassManager passManager, VpnControl control) {
        network = passManager;
        listener = control;
    }

    @Override
    public final void onChanged() {
        if (VpnInterop.vpnSession.setExtraLabel(network.getStatusText())) {
            listener.addDnsEntry(VpnInterop.vpnSession.getLabel());
        }
    }
}
