package com.opera.max.custom_views;

/**
 * The interface to a class that lazily loads its drawable from xml.
 * 
 */

public interface DrawableLoader
{
	/**
	 * VisibilityNotifier calls this once, the first time its view is shown.
	 */
	void loadDrawable();
}
