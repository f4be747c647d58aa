package com.opera.max.core.web;

import android.content.Context;
import android.content.Intent;

import com.opera.max.core.vpn.BoostVpnService;

/**
 * Asks the VPN service to start or stop; cancelled once the state manager hears the outcome.
 */
final class VpnServiceStarter {
    private boolean cancelled;

    private VpnServiceStarter() {
    }

    static VpnServiceStarter create(Context context, boolean start) {
        Intent intent = new Intent(context, BoostVpnService.class);
        if (start) {
            intent.setAction(BoostVpnService.ACTION_START);
        } else {
            VpnHelper.setStopRequested();
            intent.setAction(BoostVpnService.ACTION_STOP);
        }
        context.startService(intent);
        return new VpnServiceStarter();
    }

    final void cancel() {
        cancelled = true;
    }
}
