/*
 * HandlerTask tagged with a token; when run, it calls the TimedCallback's onTimeout, and
 * schedulers match actions by callback and token.
 */
package com.opera.max.core.web;

import com.opera.max.core.util.HandlerTask;

final class TimedAction extends HandlerTask {
	final TimedCallback callback;
	final long token;

	public TimedAction(long token, TimedCallback callback) {
		this.callback = callback;
		this.token = token;
	}

	@Override
	protected final void run() {
		callback.onTimeout();
	}
}
