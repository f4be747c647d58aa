/*
 * Lazily created, lock-guarded singleton holding one Handler on the main looper, shared by callers
 * that post to the main thread.
 */
package com.opera.max.core.util;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {
	private static MainHandler instance;
	public final Handler handler;
	
	private MainHandler() {
		this.handler = new Handler(Looper.getMainLooper());
	}
	
	public static synchronized MainHandler getInstance() {
		if (instance == null) {
			instance = new MainHandler();
		}
		return instance;
	}
}
