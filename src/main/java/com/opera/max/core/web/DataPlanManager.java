/*
 * Keeps the user's billing day and plan size from private preferences, and fires CycleChangeEvents
 * through Notifier2 when a day, billing-cycle or calendar-month boundary passes. A handler
 * runnable wakes just after the next midnight. checkThresholds then compares the time with the
 * three stored boundaries, notifies with the flags of those passed, and reschedules. When
 * TimeManager reports a change, resetSchedule drops the pending check and recomputes all three
 * boundaries.
 */
package com.opera.max.core.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.opera.max.core.util.TimeRange;

import java.util.Calendar;

public class DataPlanManager {
	private Context context;
	private SharedPreferences prefs;
	private Notifier2 notifier = new Notifier2();
	private Runnable checkRunnable;
	/**
	 * Binds to the looper of the thread running the constructor, that is, the first caller of
	 * getInstance; scheduled checks run on that thread.
	 */
	private Handler handler = new Handler();

	private byte billingDay = 0;

	private long dataPlanSize = 0;

	private static DataPlanManager instance;

	private long nextDayMillis;
	private long nextMonthMillis;
	private long cycleStartMillis;

	public static synchronized DataPlanManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataPlanManager(context);
		}
		return instance;
	}

	private DataPlanManager(Context context) {
		this.context = context.getApplicationContext();
		this.prefs = this.context.getSharedPreferences("com.opera.max.dataplan",
				Context.MODE_PRIVATE);

		int billingDay = prefs.getInt("billing_day", 0);
		assert billingDay >= 0 && billingDay <= 31;
		// An out-of-range stored day is ignored and the field stays 0, which getBillingDay reads
		// as day 1.
		if (billingDay >= 0 && billingDay <= 31
		        && billingDay != this.billingDay) {
			this.billingDay = (byte) billingDay;
		}

		long dataPlanSize = prefs.getLong("data_plan_size", 0);
		assert dataPlanSize >= 0;
		// A negative stored size is ignored, leaving 0.
		if (dataPlanSize >= 0 && dataPlanSize != this.dataPlanSize) {
			this.dataPlanSize = dataPlanSize;
		}

		checkRunnable = new Runnable() {
			@Override
			public void run() {
				checkThresholds();
			}
		};

		// all thresholds: day, billing cycle and month
		scheduleThresholds(7);

		// A time change makes the stored boundaries stale, so all of them are recomputed.
		TimeManager.getInstance().addListener(new MainThreadTask() {
			@Override
			public void execute() {
				resetSchedule();
			}
		});
	}

	// change flags: 1 = day, 2 = billing cycle, 4 = month
	synchronized void checkThresholds() {
		long now = TimeRange.currentTimeMillis();

		// Each boundary passed sets its bit: at midnight on the 1st with billing day 1, all three
		// are reached and changes is 7.
		int changes = 0;
		if (now >= nextDayMillis)
			changes |= 1;
		if (now >= cycleStartMillis)
			changes |= 2;
		if (now >= nextMonthMillis)
			changes |= 4;

		if (changes != 0) {
			notifier.notifyChange(new CycleChangeEvent(changes));
		}

		// Only passed boundaries are recomputed; with changes 0 the timer is just re-armed.
		scheduleThresholds(changes);
	}

	private void scheduleThresholds(int changes) {
		long now = TimeRange.currentTimeMillis();
		Calendar cal = TimeRange.startOfToday();
		if ((changes & 1) != 0) {
			Calendar nextDay = (Calendar) cal.clone();
			nextDay.add(Calendar.DAY_OF_MONTH, 1);
			nextDayMillis = nextDay.getTimeInMillis();
		}
		if ((changes & 4) != 0) {
			// The count includes today: on 30 April it is 30 - 30 + 1 = 1, so nextMonth is
			// midnight on 1 May.
			int actualDaysLeft =
			        cal.getActualMaximum(Calendar.DAY_OF_MONTH)
			                - cal.get(Calendar.DAY_OF_MONTH) + 1;
			Calendar nextMonth = (Calendar) cal.clone();
			nextMonth.add(Calendar.DAY_OF_MONTH, actualDaysLeft);
			nextMonthMillis = nextMonth.getTimeInMillis();
		}
		if ((changes & 2) != 0) {
			// On or after the billing day the next cycle starts next month, and the day is capped
			// at that month's length: billing day 15 on 20 March gives 15 April, and billing day
			// 31 in a 30-day month gives the 30th.
			if (cal.get(Calendar.DAY_OF_MONTH) >= getBillingDay()) {
				cal.add(Calendar.MONTH, 1);
			}
			int actualDaysLeft = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

			cal.set(Calendar.DAY_OF_MONTH,
					Math.min(getBillingDay(), actualDaysLeft));
			cycleStartMillis = cal.getTimeInMillis();
		}

		// The wake-up always targets the next midnight, so cycle and month boundaries are noticed
		// only at a day check; the extra millisecond makes now >= nextDayMillis hold when the
		// check runs.
		long delay = Math.max(0, nextDayMillis - now);

		delay += 1; // overshoot here

		handler.postDelayed(checkRunnable, delay);
	}

	synchronized void resetSchedule() {
		// Removing first keeps only one check pending.
		handler.removeCallbacks(checkRunnable);
		scheduleThresholds(7);
	}

	private byte getBillingDay() {
		// 0 means unset and is read as day 1.
		return (billingDay == 0) ? 1 : billingDay;
	}

	/**
	 * Finds the current cycle's start by stepping back: with billing day 15, 10 March gives 15
	 * February and 20 March gives 15 March; billing day 31 on 10 March gives 28 February in a
	 * non-leap year.
	 */
	public synchronized long getCycleStart() {
		Calendar cal = TimeRange.startOfToday();
		if (cal.get(Calendar.DAY_OF_MONTH) < getBillingDay()) {
			cal.add(Calendar.MONTH, -1);
		}
		int actualDaysLeft = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.DAY_OF_MONTH,
				Math.min(getBillingDay(), actualDaysLeft));
		return cal.getTimeInMillis();
	}
}
