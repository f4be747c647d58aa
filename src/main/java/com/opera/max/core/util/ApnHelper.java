package com.opera.max.core.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The access point name of the mobile data connection.
 */
public final class ApnHelper {
    /** The mobile network's APN; null when there is none. */
    public static String queryApn() {
        try {
            NetworkInfo info = DeviceInfo.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return info == null ? null : info.getExtraInfo();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The APN for a report; empty when there is none. */
    public static String getApn() {
        String apn = queryApn();
        return apn == null ? "" : apn;
    }
}
