package com.opera.max.core.interop.vpn;

import com.opera.max.core.update.ChangeListener;
import com.opera.max.core.update.PassManager;

/**
 * Available-pass changes re-read only the status text, so only the extra label is updated and the
 * full label sent.
 */
final class VpnInterop$6 implements ChangeListener {
    final PassManager passManager;
    final VpnControl controller;

    VpnInterop$6(PassManager passManager, VpnControl control) {
        this.passManager = passManager;
        controller = control;
    }

    @Override
    public final void onChanged() {
        if (VpnInterop.vpnSession.setExtraLabel(passManager.getStatusText())) {
            controller.addDnsEntry(VpnInterop.vpnSession.getLabel());
        }
    }
}
