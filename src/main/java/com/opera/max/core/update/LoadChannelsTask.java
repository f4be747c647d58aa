/*
 * Restores each channel from its stored state on a background thread, then on the main thread
 * feeds the loaded values into the channels and starts PassManager's refresh, activation, sync,
 * routing and uid steps. The load is all-or-nothing: one missing or invalid entry drops every
 * result. The ready notifier is marked in either case, so ready listeners fire even when nothing
 * was restored.
 */
package com.opera.max.core.update;

import android.os.AsyncTask;

import com.opera.max.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the stored channel states in the background and applies them to the channels.
 */
final class LoadChannelsTask extends AsyncTask<Channel, Void, Object> {

    private final PassManager owner;

    LoadChannelsTask(PassManager owner) {
        this.owner = owner;
    }

    @Override
    protected Object doInBackground(Channel... channels) {

        List<ChannelResult> stateList = new ArrayList<ChannelResult>(channels.length);
        for (Channel channel : channels) {
            // The channel is reset before its state is loaded, so it is cleared even if the stored
            // entry turns out to be invalid.
            channel.onReset();
            ChannelEntry entry = owner.loadChannelState(channel);
            ChannelResult cs;
            if (ChannelEntry.isValid(entry)) {
                cs = new ChannelResult(channel, entry.hash, entry.server, entry.value);
            } else {
                cs = null;
            }
            // Stops at the first channel without a valid entry, so later channels are neither
            // reset nor loaded, and the null result tells onPostExecute to apply nothing.
            if (cs == null)
                return null;
            stateList.add(cs);
        }
        return stateList;
    }

    @Override
    protected void onPostExecute(Object channels) {
        List<ChannelResult> stateList = (List<ChannelResult>) channels;
        if (stateList != null) {
            for (ChannelResult cs : stateList) {
                cs.channel.updateWith(cs.value, cs.hash, cs.server, owner.active);
            }

            String active = owner.activePassesChannel.getCurrentHash();
            // A blank hash is shown as 0; for example, a hash of " " gives "activePasses=0".
            owner.statusText = "activePasses=" + (StringUtils.isEmpty(active.trim()) ? "0" : active);

            owner.refreshChannels();
            owner.setChannelsActive();
            owner.syncPasses();

            owner.updateTrafficRouting();
            owner.refreshIfOperatorChanged();
            owner.pushAppIds();
        }

        owner.readyNotifier.markReady();
    }
}
