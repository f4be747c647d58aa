/*
 * Implements the ChannelStore callbacks for a single channel, which PassManager wires to the data
 * usage updater. Persisting goes through PassManager.saveChannelState, and hashes and servers are
 * read from the channel itself. Applying new data calls Channel.updateWith and, for the active
 * passes channel, broadcasts each pass change. flush removes the same per-channel files that
 * PassManager.loadChannelState reads.
 */
package com.opera.max.core.update;

import java.util.Set;

final class PassChannelCallbacks implements ChannelStore {

	private final Channel[] channels;
	final PassManager manager;

	PassChannelCallbacks(PassManager manager,
			Channel singleChannel) {
		this(manager, new Channel[]{singleChannel});
	}

	private PassChannelCallbacks(PassManager manager, Channel[] channels) {
        this.manager = manager;

        this.channels = channels;
	}

	@Override
	public String getFallbackHash() {
		// Returns the same fixed hash string for every channel.
		return "1234567890abcdef";
	}

	@Override
	public String saveChannelHash(Channel channel, String contentHash) {
		// Stores nothing; the hash is passed through unchanged.
		return contentHash;
	}

	@Override
	public boolean checkChannelState(Channel channel, String value, String hash, String server) {
		// Returns whether the state was written; the result is false when writing the file threw.
		return manager.saveChannelState(channel, value, hash, server);
	}

	/**
	 * Returns the current hash of a {@link Channel channel}.
	 */
	@Override
	public String getChannelHash(Channel channel) {
		return channel.getCurrentHash();
	}

	/**
	 * Gets the server of a {@link Channel channel}.
	 */
	@Override
	public String getChannelVersion(Channel channel) {
		return channel.getServer();
	}

	/**
	 * Deletes the stored files of the {@link #channels}.
	 */
	@Override
	public void flush() {
		for (Channel channel : channels) {
			final String name = channel.getName();
			// The file name equals the channel name, matching what loadChannelState and
			// saveChannelState use.
			manager.appContext.getFileStreamPath(name).delete();
		}
	}

	/**
	 * Applies new channel data and notifies listeners of the resulting {@link Pass pass} state changes.
	 */
	@Override
	public void saveChannelState(Channel channel, Object state, String contentHash, String server) {

		Object data = channel.updateWith(state, contentHash, server, manager.active);
		assert (channel != null);

		if (data != null) {

			assert (data instanceof PassChanges);
			if (data instanceof PassChanges) {
				PassChanges changes = (PassChanges) data;
				if (PassManager.isActivePassesChannel(channel)) {
					// Set when any change moved a pass into an active state. Only then does
					// notifyPassesChanged refresh activation, while the web usage store is reset
					// either way.
					boolean shouldRefreshTraffic = false;

					for (PassChange change : changes.changes) {
						manager.notifyPassState(change.pass, change.state);
						shouldRefreshTraffic |= change.state.isActive();
					}

					PassManager.notifyPassesChanged(shouldRefreshTraffic);
				}
			}
		}
	}

	@Override
	public void notifyChannelsUpdated(Set<Channel> updatedChannels) {

	}
}
