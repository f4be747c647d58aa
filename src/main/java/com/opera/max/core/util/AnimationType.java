package com.opera.max.core.util;

/**
 * Types of default animation provided by the system. Used with the {@link ReplaceableToast} class.
 */
public enum AnimationType {
	/** Uses the system toast animation. */
	FADE,
	/** Uses the system translucent window animation. */
	FLYIN,
	/** Uses the system dialog animation. */
	SCALE,
	/** Uses the system input method animation. */
	POPUP
}
