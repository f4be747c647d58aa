/*
 * Base for work run on the main thread: each instance owns a main-looper Handler. ExecuteRunnable
 * wraps a task and an id so the task can be posted as a Runnable that calls execute.
 */
package com.opera.max.core.web;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadTask {
	public abstract void execute();

	final Handler handler;

	public MainThreadTask() {
		this.handler = new Handler(Looper.getMainLooper());
	}

	static final class ExecuteRunnable implements Runnable {
		final MainThreadTask task;
		final int id;

		ExecuteRunnable(MainThreadTask task, int id) {
			this.task = task;
			this.id = id;
		}

		@Override
		public final void run() {
			task.execute();
		}
	}
}
