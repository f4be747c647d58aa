/*
 * Receives the result of an operator-info query for a SIM index.
 */
package com.opera.max.core.traffic_package;

public interface ResultListener {
	void onResult(int simIndex, OperatorInfo info, QueryResult result);
}
