package com.opera.max.core.sync;

import com.opera.max.core.util.DeviceInfo;

/**
 * Where the app's upgrade profile is served.
 */
public final class SyncConfigUrl {
    public static String getConfigUrl() {
        return "http://config.example/PassUpgradeConfig/config.json?_u=" + DeviceInfo.getUid();
    }
}
