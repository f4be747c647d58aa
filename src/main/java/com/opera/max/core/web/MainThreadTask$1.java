package com.opera.max.core.web;

/**
 * Runnable that calls execute() on its task when run.
 */
final class MainThreadTask$1 implements Runnable {
	final MainThreadTask task;
	final int id;

	MainThreadTask$1(MainThreadTask task, int id) {
		this.task = task;
		this.id = id;
	}

	@Override
	public final void run() {
		task.execute();
	}
}
