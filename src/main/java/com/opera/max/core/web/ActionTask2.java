/*
 * HandlerTask that, when run, calls onDone on the Completable given at construction.
 */
package com.opera.max.core.web;

import com.opera.max.core.util.HandlerTask;

final class ActionTask2 extends HandlerTask {
	final Completable callback;

	public ActionTask2(Completable callback) {
		this.callback = callback;
	}

	@Override
	protected void run() {
		callback.onDone();
	}
}
