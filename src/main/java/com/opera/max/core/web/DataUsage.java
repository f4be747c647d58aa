/*
 * Holds the received, sent and quota byte counts for one slice of usage. Used is received plus
 * sent, and free is quota minus received. setUsage overwrites the counts and addUsage accumulates
 * them. Both skip invalid inputs and report whether anything changed, so callers can decide
 * whether to notify.
 */
package com.opera.max.core.web;

public class DataUsage {

	protected long received;

	protected long quota;

	protected long sent;

	/**
	 * Fields start at zero, so a negative argument leaves that field at zero.
	 */
	public DataUsage(long received, long quota, long sent) {
		this.setUsage(received, quota, sent);
	}

	@Override
	public String toString() {
		return "DataUsage, used:" + this.getUsed() + ", received:" + this.received + ", send:" + this.sent
				+ ", free:" + this.getFree();
	}

	public final long getReceived() {
		return this.received;
	}

	public final long getQuota() {
		return this.quota;
	}

	public final long getSent() {
		return this.sent;
	}

	public final long getUsed() {
		return this.sent + this.received;
	}

	public final long getRxBytes() {
		return this.received;
	}

	public final long getTxBytes() {
		return this.sent;
	}

	/** Received and sent. */
	public final long getTotalBytes() {
		return getUsed();
	}

	public final long getUsedAmount() {
		return getUsed();
	}

	public final long getTrafficBytes() {
		return getUsed();
	}

	/** The bytes the received ones stood for before saving. */
	public final long getFetchBytes() {
		return this.quota;
	}

	/** What the saving spared: getFree(). */
	public final long getSavedAmount() {
		return getFree();
	}

	/**
	 * Example: quota 300 with received 100 gives 200; quota 50 with received 100 gives 0, never a
	 * negative value.
	 */
	public final long getFree() {
		return this.quota > this.received ? this.quota - this.received : 0;
	}

	/**
	 * A negative value means keep the current one. Returns true only if some field actually
	 * changed, so writing equal values returns false.
	 */
	public final boolean setUsage(long received, long quota, long sent) {
		boolean valueChanged = false;
		if (received >= 0 && this.received != received) {
			this.received = received;
			valueChanged = true;
		}
		if (quota >= 0 && this.quota != quota) {
			this.quota = quota;
			valueChanged = true;
		}
		if (sent >= 0 && this.sent != sent) {
			this.sent = sent;
			valueChanged = true;
		}

		return valueChanged;
	}

	/**
	 * Zero or negative deltas are ignored. Returns true if any delta was positive.
	 */
	public final boolean addUsage(long receivedBytes, long quotaBytes, long sentBytes) {
		boolean valueChanged = false;
		if (receivedBytes > 0) {
			this.received += receivedBytes;
			valueChanged = true;
		}
		if (quotaBytes > 0) {
			this.quota += quotaBytes;
			valueChanged = true;
		}
		if (sentBytes > 0) {
			this.sent += sentBytes;
			valueChanged = true;
		}

		return valueChanged;
	}

	/**
	 * Reads the fields of src directly and leaves src unchanged.
	 */
	public final boolean addAll(DataUsage src) {
		return this.addUsage(src.received, src.quota, src.sent);
	}

	public final boolean isEmpty() {
		return this.received == 0L && this.quota == 0L && this.sent == 0L;
	}

}
