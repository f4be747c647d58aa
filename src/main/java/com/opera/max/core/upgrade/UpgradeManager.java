/*
 * Drives update checks. It owns an UpgradeProfileSyncer, which fetches an UpdateProfileEntity from
 * the config URL, and an UpgradeSyncListener, which reacts when a sync ends. Both reach back into
 * this object through profileSync and callback. When an UpgradeEvent arrives, or a sync finds a
 * newer version and downloading is allowed, handleEntity informs the callback. It does so only
 * while the online config's oem_upgrade_ping flag is on.
 */
package com.opera.max.core.upgrade;

import android.content.Context;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.sync.ProfileSyncer;
import com.opera.max.core.sync.SyncConfigUrl;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.FileUtils;
import com.opera.max.core.vpn.OnlineConfigManager;

public class UpgradeManager extends UpgradeObserver {

    private final Context appContext;

    final ProfileSyncer profileSync;

    /**
     * Read by UpgradeProfileSyncer and UpgradeSyncListener. It may be null, and each use checks
     * for that.
     */
    UpgradeCallback callback;

    UpgradeManager() {
        appContext = ApplicationEnvironment.getAppContext();
        profileSync = new UpgradeProfileSyncer(this,
                SyncConfigUrl.getConfigUrl(), UpdateProfileEntity.class);

        assert this.profileSync != null;
        this.profileSync.setListener(new UpgradeSyncListener(this));
        // Registering makes onEventMainThread receive posted UpgradeEvent objects.
        EventBus.register(this);
    }

    public void onEventMainThread(UpgradeEvent event) {
        UpdateProfileEntity profileEntity = (UpdateProfileEntity) profileSync.getProfile();
        if (profileEntity != null) {
            handleEntity(profileEntity);
        }
    }

    public final void handleEntity(final UpdateProfileEntity profileEntity) {
        if (profileEntity != null && OnlineConfigManager.getInstance().getConfig().isOemUpgradePing()
                && callback != null) {
            callback.onUpgradeAvailable(
                    profileEntity.getUpdateTitle(), profileEntity.getNotification());
        }
    }

    public final void setCallback(final UpgradeCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void checkForUpdate() {
       profileSync.scheduleUpdate(true);
    }

    @Override
    public final void deleteApk() {
        // Deletes only the APK path of the currently stored profile; without a profile nothing
        // happens.
        final UpdateProfileEntity profileEntity = (UpdateProfileEntity) profileSync.getProfile();
        if (profileEntity != null) {
            final String filePath = profileEntity.getApkPath();
            FileUtils.deleteFile(filePath);
        }
    }
}
