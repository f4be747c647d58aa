/*
 * Profile syncer for upgrade checks; it sends a request only while the online config's
 * oem_upgrade_ping flag is on.
 */
package com.opera.max.core.upgrade;

import com.opera.max.core.sync.ProfileSyncer;
import com.opera.max.core.vpn.OnlineConfigManager;

final class UpgradeProfileSyncer extends ProfileSyncer {

    final UpgradeManager manager;

    UpgradeProfileSyncer(UpgradeManager manager, String profileUrl, Class<UpdateProfileEntity> entityClass) {
        super(profileUrl, entityClass);
        this.manager = manager;
    }

    @Override
    protected final synchronized void requestUpdate() {
        boolean showEntrance = OnlineConfigManager.getInstance()
                .getConfig().isOemUpgradePing();
        if (showEntrance) {
            super.requestUpdate();
        } else {
            // When the flag is off, the callback gets onCancelled and inProgress is cleared, so
            // the sync is not left marked as running.
            if (manager.callback != null) {
                manager.callback.onCancelled();
            }
            inProgress = false;
        }
    }
}
