package com.opera.max.core.interop.vpn;

import com.opera.max.core.interop.service.ServiceHelper;
import com.opera.max.core.web.ApplicationManager;

/**
 * Pushes the current per-uid traffic counters to the controller, if one is set.
 */
final class VpnInterop$1 extends ListenerTask {
    @Override
    public final void execute() {
        if (ServiceHelper.getController() != null) {
            ServiceHelper.getController().updateUidCounts(ApplicationManager.getInstance().getTrafficCounters());
        }
    }
}
