/*
 * Wraps one UpdateListener2 for ListenerDispatcher; for each broadcast it casts the payload to
 * UpdateResult2, passes only its status to the listener and returns true.
 */
package com.opera.max.core.update;

import com.opera.max.core.util.MessageListenerTask;

final class ResultNotifier extends MessageListenerTask<UpdateListener2> {
    final ChannelUpdater2 updater;

    public ResultNotifier(ChannelUpdater2 channelUpdater, UpdateListener2 updateListener2) {
        super(updateListener2);
        updater = channelUpdater;
    }

    @Override
    protected final boolean onMessage(int i, Object obj) {
        UpdateResult2 updateResult2 = (UpdateResult2) obj;
        listener.onStatus(updateResult2.status);
        return true;
    }
}
