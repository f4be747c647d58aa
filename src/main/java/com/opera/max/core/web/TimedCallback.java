/*
 * Single-method callback that TimedAction invokes through onTimeout when run.
 */
package com.opera.max.core.web;

public interface TimedCallback {
	void onTimeout();
}
