/*
 * Main-looper task that raises the updater's priority to NOW, which bypasses all status gating,
 * and then runs the update check.
 */
package com.opera.max.core.update;

import android.os.Looper;

import com.opera.max.core.util.HandlerTask;

final class NowHandler extends HandlerTask {
    final ChannelUpdater2 updater;

    NowHandler(ChannelUpdater2 channelUpdater, Looper looper) {
        super(looper);
        updater = channelUpdater;
    }

    @Override
    protected final void run() {
        updater.priority.raisePriority(UpdatePriority.NOW);
        updater.checkForUpdate();
    }
}
