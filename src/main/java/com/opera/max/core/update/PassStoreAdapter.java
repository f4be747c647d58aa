/*
 * Implements ChannelStore on top of PassManager's channels, reading hashes and versions from each
 * Channel and taking new data back. saveChannelState updates the channel and applies the result to
 * the manager. For the active-passes channel it also caches a clear timestamp for each pass whose
 * activation changed. notifyChannelsUpdated then runs the manager refreshes that match the changed
 * channels. flush deletes the files of the channels this adapter was built with.
 */
package com.opera.max.core.update;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PassStoreAdapter implements ChannelStore {
    final PassManager manager;
    private final Channel[] popups;

    PassStoreAdapter(PassManager manager, Channel popup) {
        this(manager, new Channel[]{popup});
    }

    PassStoreAdapter(PassManager manager, Channel[] popups) {
        this.manager = manager;
        this.popups = popups;
    }

    @Override
    public final String getFallbackHash() {
        return "1234567890abcdef";
    }

    @Override
    public final String saveChannelHash(Channel popup, String hash) {
        // Only the active-passes channel routes its hash through serverChannel.cacheJson and
        // returns that result; other channels return the hash unchanged.
        return PassManager.isActivePassesChannel(popup) ? this.manager.serverChannel.cacheJson(hash) : hash;
    }

    @Override
    public final boolean checkChannelState(Channel popup, String hash, String date, String guid) {
        // Delegates to PassManager.saveChannelState and returns its result.
        return this.manager.saveChannelState(popup, hash, date, guid);
    }

    @Override
    public final String getChannelHash(Channel popup) {
        return popup.getCurrentHash();
    }

    @Override
    public final String getChannelVersion(Channel popup) {
        return popup.getServer();
    }

    @Override
    public final void flush() {
        for(Channel popup : this.popups) {
            String name = popup.getName();
            // Each channel name is a file name in the app's private files directory; the delete
            // result is not checked.
            this.manager.appContext.getFileStreamPath(name).delete();
        }
    }

    @Override
    public final void saveChannelState(Channel source, Object value, String date, String guid) {
        // Read before updateWith runs; it is only used for the active-passes channel.
        List<Pass> activePasses = PassManager.isActivePassesChannel(source) ? this.manager.activePassesChannel.getPasses() : null;
        Object result = source.updateWith(value, date, guid, this.manager.active);
        // applyChannelData receives what updateWith returned, not the raw value.
        PassManager.applyChannelData(this.manager, source, result);
        if(PassManager.isActivePassesChannel(source)) {
            List<Pair<Pass, Long>> clearProducts = new ArrayList<>();
            Map<String, Pass> currentPasses = this.manager.activePassesChannel.getPassesById();
            Map<String,Pass> availablePasses = this.manager.availablePassesChannel.getPassesById();
            for (Pass newPass : activePasses) {
                Pass oldPass = currentPasses.get(newPass.passId);
                // A pass is recorded when the channel's current map lacks its id or holds a
                // different activation time for it.
                if (oldPass == null || newPass.activationTime != oldPass.activationTime) {
                    // The clear time is the server time, or the pass expiry when that is earlier.
                    // For example, activation 1000 plus duration 500 gives 1500, which wins over a
                    // server time of 2000.
                    long clearTimeStamp = this.manager.serverTime.getServerTime();
                    if (newPass.hasDuration()) {
                        long expiration = newPass.activationTime + newPass.duration;
                        if (expiration < clearTimeStamp) {
                            clearTimeStamp = expiration;
                        }
                    }
                    // Prefers the available-channel pass with the same id, falling back to the
                    // pass itself.
                    Pass product = availablePasses.get(newPass.passId);
                    if (product == null) {
                        product = newPass;
                    }

                    clearProducts.add(Pair.create(product, Long.valueOf(clearTimeStamp)));
                }
            }

            // All pairs go over in one call, even when none were collected.
            this.manager.serverChannel.cachePasses(clearProducts);
        }

    }

    @Override
    public final void notifyChannelsUpdated(Set<Channel> channels) {
        // refreshChannels runs for every notification. The other calls depend on which channels
        // changed and run in this order: active-pass update, pass sync, traffic routing, then
        // PassActivation refresh.
        this.manager.refreshChannels();
        if (channels.contains(this.manager.activePassesChannel) || channels.contains(this.manager.availablePassesChannel)) {
            this.manager.updateActivePasses();
        }

        if (channels.contains(this.manager.activePassesChannel)) {
            this.manager.syncPasses();
        }

        if (channels.contains(this.manager.trafficRoutingChannel)) {
            this.manager.updateTrafficRouting();
        }

        if (channels.contains(this.manager.availablePassesChannel)) {
            PassActivation.refresh(this.manager);
        }

    }
}
