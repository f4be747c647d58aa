/*
 * Callback that ResultEventHandler runs once a VPN start event arrives.
 */
package com.opera.max.ui.pass.dialogs;

public interface ActionCallback {
	abstract void onAction();
}
