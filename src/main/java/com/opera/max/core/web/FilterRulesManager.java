package com.opera.max.core.web;

import android.content.Context;

import com.opera.max.core.interop.vpn.VpnControl;
import com.opera.max.core.vpn.VpnSettings;

/**
 * Turns the engine's DNS filtering on with the VPN settings' connected flag, as the DNS proxy is.
 */
public final class FilterRulesManager {
    private static FilterRulesManager instance;

    public static synchronized FilterRulesManager getInstance() {
        if (instance == null) {
            instance = new FilterRulesManager();
        }
        return instance;
    }

    public final void attach(Context context, VpnControl runtime) {
        VpnSettings.initialize(context);
        runtime.setDnsEnabled(VpnSettings.getInstance().connected);
    }

    public final void detach() {
    }
}
