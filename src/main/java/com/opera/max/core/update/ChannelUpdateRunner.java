/*
 * Channel updater whose background work is a ChannelUpdateTask bound to this runner; the
 * constructor passes context, channel and store straight to the superclass.
 */
package com.opera.max.core.update;

import android.content.Context;
import android.os.AsyncTask;

public class ChannelUpdateRunner extends ChannelUpdater2 {
    public ChannelUpdateRunner(Context context, Channel channel, ChannelStore channelStore) {
        super(context, channel, channelStore);
    }

    @Override
    protected final AsyncTask<Void, Void, UpdateResult2> createTask() {
        return new ChannelUpdateTask(this);
    }
}
