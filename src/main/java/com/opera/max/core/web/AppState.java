/*
 * Names the app state a usage filter can require, and tests a foreground flag against it.
 */
package com.opera.max.core.web;

public enum AppState {
	ANY, BACKGROUND, FOREGROUND;

	/**
	 * Null or ANY matches both flag values; FOREGROUND needs true and BACKGROUND needs false.
	 */
	public static boolean matches(AppState state, boolean isForeground) {
		return state == null || !(state != ANY && (!isForeground || state != AppState.FOREGROUND)
				&& (isForeground || state != AppState.BACKGROUND));
	}
}
