package com.opera.max.core.ping;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.purchase.CallerWhitelist;

/**
 * A ping task that allows setting a due time in the future, and doubling
 * backoff on repeated failures.
 * 
 */
public abstract class BackoffPing extends PingTask {

	protected long nextPingTime = 0;
	private long backoffMillis = 20000;
	protected int failCount;

	/**
	 * Increases the backoff period until the next ping.
	 */
	public final void increaseBackoff() {
		failCount++;

		// Retry on failure - double the backoff
		nextPingTime = System.currentTimeMillis() + backoffMillis;
		backoffMillis = backoffMillis * 2;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * If the task isn't repeating, then this method will make sure it's not
	 * scheduled again.
	 */
	@Override
	public void onSent() {
		// Reset the backoff, and set the next ping time to one day
		// in the repeating case.
		long now = System.currentTimeMillis();
		failCount = 0;
		backoffMillis = 20000;
		nextPingTime = isRepeating() ? (now + 86400000) : -1;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Will return true when the next ping time has passed.
	 */
	@Override
	public boolean isDue() {
		ensureCoreReady();
		return nextPingTime >= 0 && nextPingTime <= System.currentTimeMillis();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * By default, repeating is true.
	 */
	@Override
	public boolean isRepeating() {
		// Repeating pings run once a day
		return true;
	}

	@Override
	public final long getNextPingTime() {
		return nextPingTime;
	}

	/**
	 * Makes sure that the app context and the caller whitelist are
	 * initialized.
	 */
	protected static boolean ensureCoreReady() {
		ApplicationEnvironment.getAppContext();
		CallerWhitelist.isReady();
		return true;
	}

}
