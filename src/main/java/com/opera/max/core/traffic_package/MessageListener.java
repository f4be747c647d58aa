/*
 * Receives each message delivered; EventDispatcher substitutes a no-op listener for null.
 */
package com.opera.max.core.traffic_package;

public interface MessageListener {
	void onMessage(Message2 msg);
}
