/*
 * Builds the event from the active network info and maps it to a NetworkType: a missing or
 * disconnected network is unknown, Wi-Fi is Wi-Fi, and any other type is graded by its mobile
 * subtype.
 */
package com.opera.max.core.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Posted on each connectivity change with the kind of the new network.
 */
public final class NetworkEvent {
    public final NetworkType networkType;

    public NetworkEvent(NetworkType networkType) {
        this.networkType = networkType;
    }

    public static NetworkEvent create(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return new NetworkEvent(typeOf(info));
    }

    static NetworkType typeOf(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_UNKNOW;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI;
        }
        // Subtypes not listed, such as UMTS or HSPA, fall to the default and count as 3G; only the
        // explicit unknown subtype maps back to unknown.
        switch (info.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return NetworkType.NETWORK_2G;
        case TelephonyManager.NETWORK_TYPE_LTE:
        case TelephonyManager.NETWORK_TYPE_NR:
            return NetworkType.NETWORK_4G;
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            return NetworkType.NETWORK_UNKNOW;
        default:
            return NetworkType.NETWORK_3G;
        }
    }
}
