package com.opera.max.core.vpn;

import android.content.Context;

import com.opera.max.core.interop.vpn.VpnControl;
import com.opera.max.core.interop.vpn.VpnInterop;

/**
 * Joins a started runtime to the app's managers through VpnInterop, and parts it on stop.
 */
final class RuntimeRegistry {
    private RuntimeRegistry() {
    }

    static void register(Context context, VpnControl runtime) {
        VpnInterop.start(context, runtime);
    }

    static void unregister(Context context) {
        VpnInterop.stop(context);
    }
}
