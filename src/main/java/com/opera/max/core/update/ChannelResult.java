package com.opera.max.core.update;

/**
 * A stored channel state loaded for a {@link Channel channel}.
 */
final class ChannelResult {

	public final Channel channel;
	public final String hash;
	public final String server;
	public final Object value;

	/**
	 * Built only from entries that passed ChannelEntry.isValid.
	 */
	public ChannelResult(Channel channel, String hash, String server, Object value) {
		this.channel = channel;
		this.hash = hash;
		this.server = server;
		this.value = value;
	}
}
