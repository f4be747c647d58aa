/*
 * Callbacks VpnRuntime needs from its owner: context, uid and proxy checks, port and stop notice.
 */
package com.opera.max.core.vpn;

import android.content.Context;

public interface VpnHost {
    Context getContext();

    boolean isUidAllowed(int uid);

    boolean isProxyAllowed(String defaultIp, String secondaryIp);

    void onRuntimeStopped();

    int getPort();
}
