/*
 * Receives the updater's alarm broadcast. It clears alarmSet first, since the alarm has fired, so
 * that the check can schedule a new one if needed.
 */
package com.opera.max.core.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UpdateReceiver extends BroadcastReceiver {
    final ChannelUpdater2 updater;

    UpdateReceiver(ChannelUpdater2 channelUpdater) {
        updater = channelUpdater;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        updater.alarmSet = false;
        updater.checkForUpdate();
    }
}
