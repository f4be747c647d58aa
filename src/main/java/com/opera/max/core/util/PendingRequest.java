/*
 * Pairs an SMS result callback with the timeout task posted for it.
 */
package com.opera.max.core.util;

final class PendingRequest {
	final SmsCallback callback;
	final Runnable timeoutTask;

	PendingRequest(SmsCallback callback, Runnable timeoutTask) {
		this.callback = callback;
		this.timeoutTask = timeoutTask;
	}
}
