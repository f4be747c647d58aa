/*
 * Lets the app decide whether a pass popup may show, with or without a target uid.
 */
package com.opera.max.core.update;

public interface PopupDecider {
	boolean canShow(Pass pass);
	boolean canShowAt(Pass pass, int uid);
}
