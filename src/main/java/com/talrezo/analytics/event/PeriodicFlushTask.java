/*
 * Runnable that immediately sends message 1002 to the tracker's handler, starting EventHandler's
 * upload check and repost cycle.
 */
package com.talrezo.analytics.event;

final class PeriodicFlushTask implements Runnable {
	private DeviceHelper tracker;

	PeriodicFlushTask(DeviceHelper ai) {
		this.tracker = ai;
	}

	@Override
	public final void run() {
		this.tracker.handler
				.sendMessage(this.tracker.handler
						.obtainMessage(1002)); // 立即执行
	}
}
