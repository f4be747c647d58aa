/*
 * Relays system date, time and zone change broadcasts to registered MainThreadTask listeners.
 * DateTimeReceiver refreshes LocaleUtils.timeFormat on every broadcast, maps the action to a flag,
 * and if a TimeManager exists, posts each listener's execute to that listener's handler. Listeners
 * are not told which flag caused the call.
 */
package com.opera.max.core.web;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.opera.max.core.util.BaseReceiver;

import java.util.ArrayList;
import java.util.List;

public class TimeManager {

	public static class DateTimeReceiver extends BaseReceiver {
		private static DateTimeReceiver instance = new DateTimeReceiver();

		@Override
		public void onReceive(Context context, Intent intent) {
			LocaleUtils.timeFormat = DateFormat.getTimeFormat(context);
			TimeManager manager = TimeManager.peekInstance();
			// The receiver never creates the manager. Without one there is nothing to notify,
			// although the time format is already updated.
			if (manager == null) {
				return;
			}

			int flags = 0;
			if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
				flags |= TimeManager.FLAG_DATE_CHANGED;
			} else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
				flags |= TimeManager.FLAG_TIME_SET;
			} else if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				flags |= TimeManager.FLAG_TIMEZONE_CHANGED;
			}

			// Other actions leave the flags at 0, so nothing is posted.
			if (flags != 0) {
				manager.notifyListeners(flags);
			}
		}
	}

	/**
	 * Single-bit values so the flags can be combined with OR.
	 */
	public static final int FLAG_DATE_CHANGED = 0x1;
	public static final int FLAG_TIME_SET = 0x2;
	public static final int FLAG_TIMEZONE_CHANGED = 0x4;

	final List<MainThreadTask> listeners = new ArrayList<MainThreadTask>();
	private static volatile TimeManager instance;

	// Delivers the change flags to every listener on its own handler
	private void notifyListeners(final int flags) {
		// Uses the same lock as add and remove so the list cannot change during iteration; execute
		// runs later on each handler, outside the lock.
		synchronized (this.listeners) {
			for (final MainThreadTask listener : this.listeners) {
				listener.handler.post(new Runnable() {
					@Override
					public void run() {
						listener.execute();
					}
				});
			}
		}
	}

	// returns the singleton instance without creating it
	static synchronized TimeManager peekInstance() {
		return instance;
	}

	/**
	 * Double-checked locking; the volatile field makes the first unlocked read see a fully built
	 * instance.
	 */
	public static TimeManager getInstance() {
		if (instance == null) {
			synchronized (TimeManager.class) {
				if (instance == null) {
					instance = new TimeManager();
				}
			}
		}
		return instance;
	}

	private TimeManager() {
	}

	public final void addListener(MainThreadTask listener) {
		synchronized (this.listeners) {
			this.listeners.add(listener);
		}
	}

	public final void removeListener(MainThreadTask listener) {
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
	}
}
