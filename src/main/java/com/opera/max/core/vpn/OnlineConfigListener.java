/*
 * Reacts to sync results of the online config store; only HAVE_UPDATE does anything, and every
 * other result is ignored.
 */
package com.opera.max.core.vpn;

import com.opera.max.core.sync.SyncListener;
import com.opera.max.core.sync.SyncResult;

final class OnlineConfigListener implements SyncListener {
    final OnlineConfigManager owner;

    OnlineConfigListener(OnlineConfigManager onlineConfigManager) {
        this.owner = onlineConfigManager;
    }

    @Override
    public final void onSyncResult(SyncResult syncResult) {
        if (syncResult == SyncResult.HAVE_UPDATE) {
            // The reload must come first: getConfig loads only when nothing is cached, so apply
            // would otherwise push the old profile.
            this.owner.loadConfig();
            this.owner.apply();
        }
    }
}
