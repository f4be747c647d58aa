/*
 * Names the kinds of package query: SMS or CT.
 */
package com.opera.max.core.traffic_package;

public enum QueryType {
	
	SMS,
	
	CT;
	
}
