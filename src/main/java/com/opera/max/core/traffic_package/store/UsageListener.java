/*
 * Receives a SIM's saved usage record with its extra text, name and time.
 */
package com.opera.max.core.traffic_package.store;

public interface UsageListener {
	void onUsageSaved(int simIndex, String extra, String name, long time);
}
