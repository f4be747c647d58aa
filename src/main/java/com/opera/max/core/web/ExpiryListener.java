/*
 * Callback that ExpiryTimer invokes at most once, on the main thread, when it expires.
 */
package com.opera.max.core.web;

public interface ExpiryListener {
	void onExpired();

}
