package com.opera.max.core.analytics;

import android.content.Context;

import com.opera.max.core.util.TurboServerIpUpdater;

/**
 * Finds the turbo service's servers again, through the server IP update.
 */
public final class ClusterLocator {
    final Context context;

    public ClusterLocator(Context context) {
        this.context = context;
    }

    public void locate() {
        TurboServerIpUpdater.getInstance().scheduleUpdate();
    }
}
