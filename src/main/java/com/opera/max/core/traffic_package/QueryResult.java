/*
 * Describes one query's outcome: its id, its type, whether it succeeded, and its error details.
 */
package com.opera.max.core.traffic_package;

public interface QueryResult {
	int getId();
	QueryType getQueryType();
	boolean isOK();
	boolean isApiOrderNotSupported();
	String getErrorMessage();
	boolean isReceiveSmsTimeoutError();
}
