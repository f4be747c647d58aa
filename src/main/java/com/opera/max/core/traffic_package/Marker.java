/*
 * Declares an empty interface that gives implementing types no methods.
 */
package com.opera.max.core.traffic_package;

public interface Marker {
	
}
