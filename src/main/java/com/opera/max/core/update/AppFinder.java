/*
 * Looks for a free pass among the available ones for an app that no active pass covers.
 */
package com.opera.max.core.update;

import java.util.List;

public final class AppFinder {
    public static Pass findApp(String passApp) {
        List<Pass> activePasses = PassManager.getInstance().getActivePassesChannel().getPasses();
        Pass activePass = null;
        for (Pass pass: activePasses) {
            if (pass.isAnyPass() || pass.apps.contains(passApp)) {
                activePass = pass;
                break;
            }
        }

        // The active-pass loop only decides whether this search runs. A pass is returned only from
        // the available list, and only if it names the app, is free (price zero or less), needs a
        // refresh and can be purchased again.
        if (activePass == null) {
            /* Find an available free pass for the app */
            List<Pass> availablePasses = PassManager.getInstance().getAvailablePassesChannel().getPasses();
            for (Pass pass: availablePasses) {
                if (pass.apps.contains(passApp) && pass.price <= 0.0 &&
                        (StatusManager.getInstance().needsRefresh(pass) && StatusManager.getInstance().canPurchaseMore(pass))) {
                    return pass;
                }
            }
        }
        
        return null;
    }
}
