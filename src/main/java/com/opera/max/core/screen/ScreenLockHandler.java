/*
 * HandlerTask on a given Looper whose run posts a fresh ScreenStateEvent to EventBus;
 * ScreenLockTracker creates it on the main looper.
 */
package com.opera.max.core.screen;

import android.os.Looper;

import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.HandlerTask;

final class ScreenLockHandler extends HandlerTask {
	
	private final ScreenLockTracker tracker;
	
	ScreenLockHandler(ScreenLockTracker tracker, Looper looper) {
		super(looper);
		this.tracker = tracker;
	}

	@Override
	protected final void run() {
		ScreenLockTracker tracker = this.tracker;
		ScreenStateEvent screenState = new ScreenStateEvent();
		EventBus.post(screenState);
	}
}
