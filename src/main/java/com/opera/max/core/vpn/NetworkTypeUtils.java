/*
 * Asks NetworkMonitor whether a network type counts as mobile.
 */
package com.opera.max.core.vpn;

public final class NetworkTypeUtils {
    private NetworkTypeUtils() {
    }

    public static boolean isMobileType(int type) {
        return NetworkMonitor.isMobileType(type);
    }
}
