/*
 * Receives a SIM's package info and result, with the reason for the update.
 */
package com.opera.max.core.traffic_package.store;

import com.opera.max.core.traffic_package.PackageInfo2;
import com.opera.max.core.traffic_package.QueryResult;

public interface QueryObserver {

	void onQueryDone(int simIndex, PackageInfo2 info, QueryResult result, QueryReason reason);
}
