/*
 * Registry that delivers UpdateResult2 messages from ChannelUpdater2 to UpdateListener2 listeners
 * through ResultNotifier tasks.
 */
package com.opera.max.core.update;

import com.opera.max.core.util.MessageListenerRegistry;

final class ListenerDispatcher extends MessageListenerRegistry<UpdateListener2, UpdateResult2, ResultNotifier> {
    final ChannelUpdater2 updater;

    ListenerDispatcher(ChannelUpdater2 channelUpdater) {
        updater = channelUpdater;
    }

}
