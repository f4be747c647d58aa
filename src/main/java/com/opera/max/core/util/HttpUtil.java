package com.opera.max.core.util;

/**
 * The server host under the names the VPN interop and runtime use: OperaHttpClient holds it.
 */
public class HttpUtil {
    public static void setHost(String host) {
        OperaHttpClient.setOperaHost(host);
    }

    public static String getServerHost() {
        return OperaHttpClient.getOperaHost();
    }
}
