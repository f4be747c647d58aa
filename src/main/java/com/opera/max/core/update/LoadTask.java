/*
 * Loads the saved state of several channels off the main thread and applies it on the main thread.
 * doInBackground reads each channel through PassManager, and onPostExecute refreshes each channel
 * with its data and the manager's active value, then marks the channels active.
 */
package com.opera.max.core.update;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

final class LoadTask extends AsyncTask {
    final PassManager manager;

    LoadTask(PassManager manager) {
        this.manager = manager;
    }

    @Override
    protected final Object doInBackground(Object[] channels) {
        List<LoadResult> result;
        Channel[] stores = (Channel[])channels;
        result = new ArrayList<>(stores.length);

        for(Channel store : stores) {
            ChannelEntry entry = this.manager.loadChannelState(store);
            if(!ChannelEntry.isValid(entry)) {
                // One invalid entry discards the whole batch, so no channel is refreshed and
                // setChannelsActive is not called.
                result = null;
                break;
            }
            result.add(new LoadResult(store, entry.value));
        }

        return result;
    }

    @Override
    protected final void onPostExecute(Object list) {
        if(list != null) {
            for(LoadResult entry : (List<LoadResult>)list) {
                entry.popup.refresh(entry.data, this.manager.active);
            }
            this.manager.setChannelsActive();
        }
    }
}
