/*
 * Kinds of network link that usage is booked under, with tests for cellular and Wi-Fi.
 */
package com.opera.max.core.web;

public enum CarrierType {
	CARRIER_OTHER,

	CARRIER_CELLULAR,

	CARRIER_WIFI;

	public final boolean isCellular() {
		return this == CARRIER_CELLULAR;
	}

	public final boolean isWifi() {
		return this == CARRIER_WIFI;
	}
}
