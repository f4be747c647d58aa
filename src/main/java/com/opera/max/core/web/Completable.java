/*
 * Callback with a single onDone method, which ActionTask2 calls when run.
 */
package com.opera.max.core.web;

public interface Completable {
	void onDone();
}
