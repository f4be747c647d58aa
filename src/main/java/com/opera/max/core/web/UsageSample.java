/*
 * An immutable sample of received and sent byte counts at one time.
 */
package com.opera.max.core.web;

import com.opera.max.core.util.TimeRange;

public final class UsageSample {

	public final long timestamp;

	public final long receivedBytes;

	public final long sentBytes;

	@Override
	public final Object clone() {
		// Returns a new sample with the same values; all fields are final.
		return this.copy();
	}

	public UsageSample(long timestamp, long receivedBytes, long sentBytes) {
		this.timestamp = timestamp;
		this.receivedBytes = receivedBytes;
		this.sentBytes = sentBytes;
	}

	public final UsageSample copy() {
		return new UsageSample(this.timestamp, this.receivedBytes, this.sentBytes);
	}
}
