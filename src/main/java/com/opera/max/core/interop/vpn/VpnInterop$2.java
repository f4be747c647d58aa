package com.opera.max.core.interop.vpn;

import com.opera.max.core.interop.UsageListener;
import com.opera.max.core.interop.service.ServiceHelper;

/**
 * Any usage change makes the controller, if present, flush its state.
 */
final class VpnInterop$2 implements UsageListener {

    @Override
    public final void onUsageChanged() {
        if (ServiceHelper.getController() != null) {
            ServiceHelper.getController().flushState();
        }
    }
}
