/*
 * Receives the collected results once a batch has every required type.
 */
package com.opera.max.core.update;

public abstract interface BatchCallback {
	public abstract void onComplete(UpdateResults results);
}
