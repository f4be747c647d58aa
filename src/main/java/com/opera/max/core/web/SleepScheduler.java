/*
 * Times out ids that stay idle for 30 minutes. Each scheduled id records an uptime timestamp, and
 * a single delayed Handler message (what 0, arg1 the id) targets one id at a time; rescheduleNext
 * points it at the oldest. When the message fires, that id is dropped and reported through
 * onIdleTimeout. While ids are tracked, the scheduler listens to ForegroundAppMonitor and keeps it
 * polling.
 */
package com.opera.max.core.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;

import java.util.concurrent.TimeUnit;

public class SleepScheduler implements ForegroundListener {
	public static final long DELAY_MILLIS = TimeUnit.MINUTES.toMillis(30);
	private final Looper looper;
	private final Context context;
	private final IdleListener listener;
	/**
	 * Maps each id to the uptimeMillis of its latest schedule call; an id is tracked while it is
	 * present here.
	 */
	private final SparseArray<Long> wakeTimes;
	private final Handler handler;
	private int activeId;
	private boolean scheduled;

	public SleepScheduler(Context context, IdleListener listener, Looper looper) {
		this.wakeTimes = new SparseArray<Long>();
		this.scheduled = false;
		this.context = context;
		this.looper = looper;
		this.listener = listener;
		this.handler = new Handler(this.looper, new Handler.Callback() {
			@Override
			public final boolean handleMessage(Message message) {
				assert message.what == 0;
				if (message.what == 0) {
					onTimeout(message.arg1);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Scheduling an id again restarts its 30 minutes. With no message pending, this id gets the
	 * full delay; if it is the active id, the message moves to whichever id is now oldest.
	 */
	public final synchronized void schedule(int id) {
		wakeTimes.put(id, SystemClock.uptimeMillis());
		if (!hasMessages()) {
			scheduleMessage(id, DELAY_MILLIS);
			ForegroundAppMonitor fgmon = ForegroundAppMonitor.getInstance();
			assert !scheduled;
			if (!scheduled) {
				fgmon.addListener(this, looper);
				scheduled = true;
			}
			fgmon.startPolling();
		} else if (id == getActiveId()) {
			rescheduleNext();
		}
	}

	public final synchronized void cancel(int id) {
		if (wakeTimes.get(id) != null) {
			wakeTimes.delete(id);
			int activeId = getActiveId();
			if (activeId == id) {
				rescheduleNext();
			}
		}
	}

	/**
	 * Returns -3, meaning no active id, whenever no message is queued.
	 */
	private int getActiveId() {
		return hasMessages() ? activeId : -3;
	}

	private void scheduleMessage(int id, long delay) {
		activeId = id;
		cancelMessages();
		handler.sendMessageDelayed(handler.obtainMessage(0, id, 0), delay);
	}

	private void cancelMessages() {
		handler.removeMessages(0);
	}

	private boolean hasMessages() {
		return handler.hasMessages(0);
	}

	/**
	 * Example: if the oldest id was recorded 10 minutes ago, the message is sent after 20 minutes
	 * (1,200,000 ms); one recorded over 30 minutes ago fires at once. With no ids left, polling
	 * stops and the foreground listener is removed.
	 */
	private void rescheduleNext() {
		cancelMessages();
		int minId = -3;
		long minTime = Long.MAX_VALUE;
		for (int i = 0; i < wakeTimes.size(); ++i) {
			final long time = wakeTimes.valueAt(i);
			if (minId == -3 || time < minTime) {
				minId = wakeTimes.keyAt(i);
				minTime = time;
			}
		}
		if (minId != -3) {
			final long now = SystemClock.uptimeMillis();
			long delay = DELAY_MILLIS - (now - minTime);
			if (delay < 0) delay = 0;
			scheduleMessage(minId, delay);
		} else {
			ForegroundAppMonitor fgmon = ForegroundAppMonitor.getInstance();
			fgmon.stopPolling();
			assert scheduled;
			if (scheduled) {
				fgmon.removeListener(this);
				scheduled = false;
			}
		}
	}

	/**
	 * By the time the message is handled none is pending, so getActiveId returns -3 and the id
	 * times out. It is spared only if a message for the same id was queued again first.
	 */
	final synchronized void onTimeout(int id) {
		if (wakeTimes.get(id) != null) {
			int activeId = getActiveId();
			if (activeId != id) {
				wakeTimes.delete(id);
				listener.onIdleTimeout(id);
			}
		}
		rescheduleNext();
	}

	// --- ForegroundListener
	@Override
	public final synchronized void onStateChanged(int uid) {
		listener.onIdleStart(uid);
	}
}
