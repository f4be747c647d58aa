/*
 * A callback interface with one method, called when watched data changes.
 */
package com.opera.max.core.web;

public interface ChangeListener {
	void onChanged();
}
