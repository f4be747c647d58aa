/*
 * Reacts to the end of an upgrade sync. It first calls the callback's onCancelled. Then, if the
 * stored profile's version code is above DeviceInfo.getVersionCode(), it either hands the profile
 * to UpgradeManager or starts a download on Wi-Fi.
 */
package com.opera.max.core.upgrade;

import com.opera.max.core.sync.SyncListener;
import com.opera.max.core.sync.SyncResult;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.web.ConnectivityReceiver;

final class UpgradeSyncListener implements SyncListener {

    final UpgradeManager manager;

    UpgradeSyncListener(UpgradeManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSyncResult(SyncResult result) {
        // onCancelled runs for every result, before the profile is checked.
        if (manager.callback != null) {
            manager.callback.onCancelled();
        }

        UpdateProfileEntity profile = (UpdateProfileEntity)
                manager.profileSync.getProfile();
        // Only a strictly greater version counts: profile 120 against 118 is an update, while 118
        // against 118 is not. A missing profile is never an update.
        boolean hasUpdate = profile != null && profile.getVersionCode() > DeviceInfo.getVersionCode();
        if ((hasUpdate ? SyncResult.HAVE_UPDATE : SyncResult.NO_UPDATE) == SyncResult.HAVE_UPDATE) {
            // If downloading is allowed, the manager handles the profile. Otherwise, on Wi-Fi
            // only, a download starts with a listener whose callbacks do nothing.
            if (UpgradeDownloader.getInstance().isDownloadAllowed()) {
                manager.handleEntity(profile);
            } else if (ConnectivityReceiver.getInstance().isWifi()) {
                UpgradeDownloader.getInstance().addListener(new DownloadListener() {
                    @Override
                    public final void onProgress(int progress) {
                    }

                    @Override
                    public final void onComplete(boolean succeeded) {
                    }
                });
                UpgradeDownloader.getInstance().start(false, profile);
            }
        }
    }
}
