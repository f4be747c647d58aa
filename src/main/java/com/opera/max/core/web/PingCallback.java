/*
 * Receives the PingTask2 result on the UI thread; the result may be null.
 */
package com.opera.max.core.web;

public interface PingCallback {
	void onResult(PingResult result);
}
