/*
 * Main-looper task that, when posted, raises the owning updater's priority to at least ASAP and
 * then asks it to run its update check.
 */
package com.opera.max.core.update;

import android.os.Looper;

import com.opera.max.core.util.HandlerTask;

final class AsapHandler extends HandlerTask {
    final ChannelUpdater2 updater;

    AsapHandler(ChannelUpdater2 channelUpdater, Looper looper) {
        super(looper);
        updater = channelUpdater;
    }

    @Override
    protected final void run() {
        updater.priority.raisePriority(UpdatePriority.ASAP);
        updater.checkForUpdate();
    }
}
