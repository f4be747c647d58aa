/*
 * Called once the status manager has finished its initial load.
 */
package com.opera.max.core.update;

public abstract interface ReadyCallback2 {
	public abstract void onReady();
}
