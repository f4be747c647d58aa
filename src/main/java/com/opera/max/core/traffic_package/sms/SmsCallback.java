package com.opera.max.core.traffic_package.sms;

/**
 * At most one call arrives per SmsMonitor run, because finish clears the callback after calling
 * it.
 */
public interface SmsCallback {
	/**
	 * Called when a matching sms arrives or waiting for it times out
	 * @param result whether a matching sms was received
	 * @param sender the sender address, null if unknown
	 * @param body the message content
	 * @param when the receiving timestamp in milli seconds, -1 if unknown
	 */
	void onSmsResult(boolean result, String sender, String body, long when);
}
