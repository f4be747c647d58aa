/*
 * Outcomes of a fetch: isSuccess is true for the two success values, and updaters retry on
 * reconnect after any other.
 */
package com.opera.max.core.update;

public enum UpdateStatus2 {
	SUCCESS_CHANGED(true), SUCCESS_UPDATE_TO_DATE(true), ERROR_SERVER(false), ERROR_NETWORK(false), ERROR_UNKNOWN(false);
	private final boolean success;

	private UpdateStatus2(boolean success) {
		this.success = success;
	}

	public final boolean isSuccess() {
		return success;
	}
}
