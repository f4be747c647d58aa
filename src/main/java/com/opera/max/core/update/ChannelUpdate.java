/*
 * Per-channel result slot filled by UpdateTask; onUpdateResult saves only slots with a non-null
 * hash.
 */
package com.opera.max.core.update;

public final class ChannelUpdate {
	public final Channel channel;
	public String hash;
	public Object data;

	public ChannelUpdate(Channel channel1) {
		channel = channel1;
	}
}
