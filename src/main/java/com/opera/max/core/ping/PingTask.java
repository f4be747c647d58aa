package com.opera.max.core.ping;

import org.json.JSONException;

/**
 * A task that can be queued for later sending, and determine when it's due to
 * be sent.
 * 
 */
public abstract class PingTask {
	public abstract String buildPayload() throws JSONException;

	public boolean isEnabled() {
		return true;
	}

	protected String payload;

	/**
	 * @return The URL for this ping task.
	 */
	public abstract String getUrl();

	/**
	 * Called after the task has been sent, so that it can do any necessary
	 * housekeeping to determine the next ping time.
	 */
	public abstract void onSent();

	/**
	 * @return true if the due time has passed.
	 */
	public abstract boolean isDue();

	/**
	 * @return true if this ping should be repeated, false otherwise.
	 */
	public abstract boolean isRepeating();

	/**
	 * Used in failure cases to increase the backoff period for the next send.
	 */
	public abstract void increaseBackoff();

	public abstract long getNextPingTime();

}
