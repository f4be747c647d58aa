/*
 * Runnable that, when run, queues message 1002 on the tracker's handler so EventHandler repeats
 * its flush step.
 */
package com.talrezo.analytics.event;

final class DelayedFlushTask implements Runnable {
	private DeviceHelper tracker;

	DelayedFlushTask(DeviceHelper ai) {
		this.tracker = ai;
	}

	@Override
	public final void run() {
		this.tracker.handler
				.sendMessage(this.tracker.handler
						.obtainMessage(1002));
	}
}
