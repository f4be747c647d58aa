package com.opera.max.core.interop.vpn;

import com.opera.max.core.interop.ChangeCallback;

/**
 * A device change re-sends the ready notification to the current controller.
 */
final class VpnInterop$4 implements ChangeCallback {
    @Override
    public final void onChanged() {
        VpnInterop.notifyVpnStarted();
    }
}
