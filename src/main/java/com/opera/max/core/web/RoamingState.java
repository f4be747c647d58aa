/*
 * Whether usage happened at home, abroad, or with the roaming state unknown.
 */
package com.opera.max.core.web;

public enum RoamingState {
	ROAMING_UNKNOWN,

	ROAMING_HOME,

	ROAMING_ABROAD;
}
