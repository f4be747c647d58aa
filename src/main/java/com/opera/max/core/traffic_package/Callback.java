/*
 * A single action with no arguments; EventDispatcher wraps its own onRun in one of these.
 */
package com.opera.max.core.traffic_package;

public interface Callback {
	void run();
}
