/*
 * Receives DelayedStateMachine's notifications once a start or a stop has held for the full delay.
 */
package com.opera.max.core.util;

public interface StateListener {
	void onStarted();
	void onStopped();
}
