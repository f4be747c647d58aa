/*
 * Per-uid usage with a lastUpdate time. The four-argument addUsage also changes that time when it
 * is given a positive value.
 */
package com.opera.max.core.web;

public final class TimedUidUsage extends UidUsage {

	protected long lastUpdate;

	public TimedUidUsage(int uid, long received, long quota, long sent, long timestamp) {
		super(uid, received, quota, sent);
		this.lastUpdate = timestamp;
	}

	public final long getLastUpdate() {
		return this.lastUpdate;
	}

	public final boolean addUsage(long receivedBytes, long quotaBytes, long sentBytes, long timestamp) {
		boolean result = super.addUsage(receivedBytes, quotaBytes, sentBytes);
		if (timestamp > 0) {
			this.lastUpdate += timestamp;
			result = true;
		}
		// True if any byte delta or the timestamp was positive.
		return result;
	}

}
