/*
 * Forwards connectivity changes to the updater: it first records any network change, then reruns
 * the update check, whose gating depends on that record.
 */
package com.opera.max.core.update;

import android.net.NetworkInfo;

final class NetworkListener implements com.opera.max.core.web.NetworkListener {
    final ChannelUpdater2 updater;

    NetworkListener(ChannelUpdater2 channelUpdater) {
        updater = channelUpdater;
    }

    @Override
    public final void onNetworkChanged(NetworkInfo networkinfo) {
        updater.checkNetworkChanged();
        updater.checkForUpdate();
    }
}
