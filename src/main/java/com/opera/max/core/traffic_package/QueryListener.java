/*
 * Receives a package query's result for a SIM index, together with its package info.
 */
package com.opera.max.core.traffic_package;

public interface QueryListener {
	
	void onQueryResult(int simIndex, PackageInfo2 info, QueryResult result);
	
}
