/*
 * Lazily created singleton that keeps a synced configuration profile and pushes it into the VPN.
 * The constructor builds a ProfileSyncer for the config address with the device uid appended,
 * registers OnlineConfigListener and schedules an update; on a fresh update the listener reloads
 * and applies the profile. VpnRuntime sets runtime on start and clears it on stop, which decides
 * whether apply reaches the VPN and the app managers.
 */
package com.opera.max.core.vpn;

import android.content.Context;
import android.text.TextUtils;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.UserSettings;
import com.opera.max.core.interop.vpn.VpnControl;
import com.opera.max.core.sync.ProfileSyncer;
import com.opera.max.core.upgrade.OnlineConfigProfileEntity;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.web.CompressAppsManager;
import com.opera.max.core.web.DirectedAppsManager;

public final class OnlineConfigManager {
    private static OnlineConfigManager instance;
    private final Context context;
    public final ProfileSyncer configStore;
    /**
     * Cached profile; null until the first getConfig or loadConfig.
     */
    private OnlineConfigProfileEntity config;
    VpnControl runtime;

    private OnlineConfigManager() {
        this.context = ApplicationEnvironment.getAppContext();
        this.configStore = new ProfileSyncer("http://config.example/PassOnlineConfig/config.json?_u=" + DeviceInfo.getUid(), OnlineConfigProfileEntity.class);
        this.configStore.setListener(new OnlineConfigListener(this));
        this.configStore.scheduleUpdate(false);
    }

    public static OnlineConfigManager getInstance() {
        if (instance == null) {
            instance = new OnlineConfigManager();
        }
        return instance;
    }

    public static boolean isEnabled() {
        return UserSettings.getInstance().getBoolean("ONLINE_CONFIGURATION_ENABLED");
    }

    /**
     * Without a runtime only the RefreshTask event is posted; with one, directed hosts, directed
     * apps and compressed apps are first taken from the profile.
     */
    public final void apply() {
        if (this.runtime != null) {
            this.runtime.addPackages(getConfig().getDirectedHosts());
            DirectedAppsManager.getInstance().setDirectedApps(getConfig().getDirectedApps());
            CompressAppsManager.getInstance().setCompressApps(getConfig().getCompressApps());
            String turboServer = getConfig().getTurboServer();
            // The profile's turbo server becomes the VPN cluster only when it is non-empty and IP
            // updates are turned off in user settings.
            if (!TextUtils.isEmpty(turboServer) && !UserSettings.getInstance().isIpUpdateEnabled()) {
                VpnSettings.setCluster(this.context, turboServer);
            }
        }
        EventBus.post(new RefreshTask());
    }

    public final OnlineConfigProfileEntity getConfig() {
        if (this.config == null) {
            loadConfig();
        }
        return this.config;
    }

    /**
     * Overwrites the cache with whatever profile the store currently holds, with no check for
     * change.
     */
    final void loadConfig() {
        this.config = (OnlineConfigProfileEntity) this.configStore.getProfile();
    }
}
