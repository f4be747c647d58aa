package com.opera.max.core.traffic_package;

import com.opera.max.core.traffic_package.store.QueryReason;

/**
 * Registered with TrafficPackageManager for one SIM slot; told on the main thread after each
 * query, background usage update or manual entry of that slot's package.
 */
public interface TrafficPackageListener {
	void onQueryResult(int simIndex, PackageInfo2 info, QueryResult result, QueryReason reason);
}
