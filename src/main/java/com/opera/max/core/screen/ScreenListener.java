/*
 * Receives the new ScreenState whenever a screen source notifies it.
 */
package com.opera.max.core.screen;

public interface ScreenListener {

	public void onScreenStateChanged(ScreenState state);
}
