/*
 * Receives the final status code for a numbered SMS send request.
 */
package com.opera.max.core.util;

public interface SmsCallback {
	void onResult(int requestId, int status);
}
