/*
 * Screen states delivered to listeners: off, on and user present.
 */
package com.opera.max.core.screen;

public enum ScreenState {
	SCREEN_OFF,
	SCREEN_ON,
	USER_PRESENT
}
