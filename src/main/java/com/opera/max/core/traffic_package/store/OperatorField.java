/*
 * Lists the operator settings kept per SIM; each constant's name() is its storage key.
 */
package com.opera.max.core.traffic_package.store;

public enum OperatorField {
	PROVINCE,
	OPERATOR_NAME,
	OPERATOR_BRAND,
	OPERATOR_PHONE_NUMBER,
	OPERATOR_INQUIRY_CODE
}
