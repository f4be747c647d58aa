/*
 * Base for listeners whose onUpdate runs on the main thread after a tracker reports new usage.
 */
package com.opera.max.core.web;

import android.os.Handler;
import android.os.Looper;

public abstract class UsageNotifier {

	private final Handler handler;

	public UsageNotifier() {
		this.handler = new Handler(Looper.getMainLooper());
	}

	public abstract void onUpdate();

	final synchronized void dispatch(final UsageTracker tracker) {
		this.handler.post(new Runnable() {

			@Override
			public final void run() {
				// Checked when the posted task runs, so a tracker that became inactive in the
				// meantime gets no update.
				if (tracker.isActive()) {
					onUpdate();
				}
			}
		});
	}
}
