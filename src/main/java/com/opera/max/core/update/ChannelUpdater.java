/*
 * Supplies ChannelFetchTask as the task createTask returns, so this updater's channels are fetched
 * over HTTP by that task.
 */
package com.opera.max.core.update;

import android.content.Context;
import android.os.AsyncTask;

public class ChannelUpdater extends ChannelUpdater2 {

    public ChannelUpdater(Context context, Channel[] channels, ChannelStore store) {
        super(context, channels, store);
    }

    @Override
    protected final AsyncTask<Void, Void, UpdateResult2> createTask() {
        return new ChannelFetchTask(this);
    }
}
