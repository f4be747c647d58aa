package com.opera.max.core.interop.service;

import com.opera.max.core.interop.vpn.VpnControl;

/**
 * Holds the controller of the running VPN service; null while none runs.
 */
public final class ServiceHelper {
    private static volatile VpnControl controller;

    private ServiceHelper() {
    }

    public static void setController(VpnControl control) {
        controller = control;
    }

    public static VpnControl getController() {
        return controller;
    }
}
