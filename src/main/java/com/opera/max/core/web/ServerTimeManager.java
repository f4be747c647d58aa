/*
 * Keeps the offset between a server clock and the device clocks, so server time can be read and
 * converted without a network round trip. Two offsets are held: one against the wall clock and one
 * against elapsed realtime since boot. Both are saved to shared preferences, and when the boot id
 * changes the elapsed offset is rebuilt from the saved wall offset and the sample is marked
 * uncertain. start() sets up a daily wakeup, arms the alarm for the soonest registered server-time
 * callback and begins a ping sync. A successful ping replaces both offsets and fires the
 * listeners, while failures retry after a delay or wait for a network change.
 */
package com.opera.max.core.web;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.opera.max.core.AppSettings;
import com.opera.max.core.util.ListenerCall;
import com.opera.max.core.util.Task;
import com.opera.max.core.util.TaskExecutors;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Manages synchronization with the server time
 */
public class ServerTimeManager implements NetworkListener {

	/**
	 * Wait between a failed ping and the next attempt: five minutes.
	 */
	private static final long REFRESH_RETRY_DELAY_MILLIS = 5 * 60 * 1000;
	/**
	 * One day, used as the daily repeat interval and, halved, as the threshold for choosing the
	 * first daily check.
	 */
	private static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

	/**
	 * Listeners fired after each successful time sample.
	 */
	private final ActionDispatcher2 listeners = new ActionDispatcher2();
	private final TimedActionScheduler callbackStore = new TimedActionScheduler();
	/**
	 * Server times of registered callbacks in ascending order, one entry per addAlarm call, with
	 * equal times kept side by side; index 0 is the alarm that is armed.
	 */
	private final ArrayList<Long> alarmTimes = new ArrayList<Long>();
	/**
	 * Main-thread handler that runs the delayed retry.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final AlarmManager alarmManager;
	private final Context context;
	private final SharedPreferences.Editor prefsEditor;

	private boolean certain;
	/**
	 * True while refreshRunnable is posted, so at most one retry is queued.
	 */
	private boolean refreshPending;
	private long deltaReal; // server time - wall clock time
	private long deltaElapsed; // server time - elapsed realtime
	/**
	 * Tracks registration with ConnectivityReceiver so the manager is added or removed only once.
	 */
	private boolean listeningToNetwork;

	private static ServerTimeManager instance;

	public static synchronized ServerTimeManager getInstance(Context context) {
		if (instance == null) {
			instance = new ServerTimeManager(context);
		}

		return instance;
	}

	/**
	 * Returns null until getInstance has created the manager.
	 */
	public static synchronized ServerTimeManager peekInstance() {
		return instance;
	}

	private ServerTimeManager(Context context) {
		this.context = context.getApplicationContext();
		this.alarmManager = (AlarmManager) this.context.getSystemService(
				Context.ALARM_SERVICE);

		SharedPreferences prefs = this.context.getSharedPreferences("com.opera.boost.stm",
				Context.MODE_PRIVATE);
		this.prefsEditor = prefs.edit();

		this.certain = prefs.getBoolean("stm_certain", false);

		// Elapsed realtime restarts at boot, so an elapsed offset saved during an earlier boot
		// cannot be reused.
		int currentBootId = BootIdProvider.getBootId(this.context);
		int lastBootId = prefs.getInt("stm_last_boot", -1);

		if (lastBootId != currentBootId) {
			// System rebooted,
			// set ServerTimes that are previously received
			this.deltaReal = prefs.getLong("stm_delta_real", 0);
			// Rebuilds the elapsed offset from the wall offset. Example: deltaReal 2,000, wall
			// clock 1,000,000, elapsed 50,000 gives deltaElapsed 952,000, so getServerTime returns
			// 1,002,000.
			this.deltaElapsed = System.currentTimeMillis() + this.deltaReal - SystemClock.elapsedRealtime();

			this.prefsEditor
					.putLong("stm_delta_elapsed", this.deltaElapsed)
					.putInt("stm_last_boot", currentBootId)
					.apply();

			// The saved offset no longer comes from a response received during this boot.
			setCertain(false);
		} else {
			// Same boot: the elapsed offset is still valid, and the wall offset is recomputed in
			// case the wall clock was changed in between.
			this.deltaElapsed = prefs.getLong("stm_delta_elapsed", 0);
			this.deltaReal = SystemClock.elapsedRealtime() + this.deltaElapsed - System.currentTimeMillis();

			this.prefsEditor
					.putLong("stm_delta_real", this.deltaReal)
					.apply();
		}
	}

	/**
	 * The two PendingIntents are created only on the first call; updateIntent being non-null is
	 * what lets rescheduleAlarm arm alarms.
	 */
	public synchronized void start() {
		if (this.updateIntent == null) {
			Intent intent = new Intent(this.context, ServerTimeAlarmReceiver.class);

			// Request code 0 and no extra mark this as the internal callback alarm.
			this.updateIntent = PendingIntent.getBroadcast(this.context, 0, intent, 0);
		}

		if (this.dailyIntent == null) {
			Calendar calendar = Calendar.getInstance();
			// Sets 11:00 local time today.
			calendar.set(Calendar.HOUR_OF_DAY, 11);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			long dailyCheckMillis = calendar.getTimeInMillis();
			// Moves the check a day ahead unless 11:00 today is more than half a day away.
			// Example: at 08:00, 08:00 plus 12 h is 20:00, which is past 11:00, so the first check
			// is tomorrow at 11:00.
			if (System.currentTimeMillis() + DAY_MILLIS / 2 > dailyCheckMillis) {
				dailyCheckMillis += DAY_MILLIS;
			}

			Intent intent = new Intent(this.context, ServerTimeAlarmReceiver.class);
			// The extra makes handleAlarm run a sync instead of processing callbacks.
			intent.putExtra(ServerTimeAlarmReceiver.EXTRA_UPDATE_REQUEST, true);

			// Request code 1 keeps this PendingIntent separate from updateIntent.
			this.dailyIntent = PendingIntent.getBroadcast(this.context, 1, intent, 0);
			this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, dailyCheckMillis, DAY_MILLIS, this.dailyIntent);
		}

		// Arms the alarm for callbacks added before start().
		rescheduleAlarm();

		// On date, time or zone changes, the wall offset is recomputed.
		TimeManager.getInstance().addListener(timeListener);

		requestSync(false);
	}

	/**
	 * Inserts in sorted position; a new time is placed after existing equal times. Only a new head
	 * needs re-arming. Example: with [100, 200], adding 150 lands at index 1 with no reschedule,
	 * and adding 50 lands at index 0 and reschedules.
	 */
	public synchronized void addAlarm(long serverTimeMillis, TimedCallback callback) {
		boolean needReschedule = false;
		for (int i = 0; i <= this.alarmTimes.size(); i++) {
			if ((i == this.alarmTimes.size()) || (serverTimeMillis < this.alarmTimes.get(i))) {
				this.alarmTimes.add(i, serverTimeMillis);
				needReschedule = (i == 0);
				break;
			}
		}

		this.callbackStore.schedule(serverTimeMillis, callback);

		if (needReschedule) {
			rescheduleAlarm();
		}
	}

	public synchronized void removeAlarm(TimedCallback callback) {
		// -1 means the callback has no remaining registration.
		long scheduledTime = this.callbackStore.getTokenFor(callback);

		boolean needReschedule = false;

		while (scheduledTime != -1L) {
			int outerIndex = this.alarmTimes.indexOf(scheduledTime);
			assert outerIndex != -1;
			if (outerIndex != -1) {
				// indexOf removes the first equal entry, which is enough because equal entries are
				// interchangeable.
				this.alarmTimes.remove(outerIndex);
			}

			// If another entry with the same time stays at the head, the armed alarm still matches
			// it and no reschedule is needed. Example: removing one 100 from [100, 100, 300].
			this.callbackStore.cancel(callback, scheduledTime);

			// Reschedule if the soonest alarm has been cancelled
			needReschedule |= (outerIndex == 0 && (this.alarmTimes.isEmpty() || this.alarmTimes.get(0) != scheduledTime));

			// A callback may be registered at several times, so the loop runs until every token
			// for it is gone.
			scheduledTime = this.callbackStore.getTokenFor(callback);
		}

		if (needReschedule) {
			rescheduleAlarm();
		}
	}

	public final Task addListener(Completable listener) {
		this.listeners.add(listener);
		return new ListenerCall<>(this.listeners, listener);
	}

	public final void removeListener(Completable listener) {
		this.listeners.remove(listener);
	}

	// Returns the current server time
	public synchronized long getServerTime() {
		// Uses elapsed realtime, which a user change of the wall clock does not move.
		return SystemClock.elapsedRealtime() + this.deltaElapsed;
	}

	// Converts a server time to the corresponding local system time
	public synchronized long toLocalTime(long timeInServerTime) {
		// Example: with deltaReal 2,000, server time 1,002,000 maps to wall time 1,000,000.
		return timeInServerTime - this.deltaReal;
	}

	// Whether the time offset comes from a server response
	// that has not been invalidated by a system reboot
	public synchronized boolean isCertain() {
		return this.certain;
	}

	private PendingIntent updateIntent;
	private PendingIntent dailyIntent;

	@TargetApi(19)
	private synchronized void rescheduleAlarm() {
		if (this.updateIntent == null) {
			// May be called before start()
			return;
		}

		if (this.alarmTimes.size() == 0) {
			// No scheduled alarms
			this.alarmManager.cancel(this.updateIntent);
		} else {
			// Converts the head to the elapsed-realtime base. Example: head 1,010,000 with
			// deltaElapsed 952,000 gives 58,000. Because it depends on deltaElapsed, a new sample
			// re-arms the alarm.
			long firstAlarmElapsedRealtime = this.alarmTimes.get(0) - this.deltaElapsed;
			// setExact is used from API 19; set is the call below that.
			if (AppSettings.API_19_OR_LATER) {
				this.alarmManager.setExact(
						AlarmManager.ELAPSED_REALTIME_WAKEUP,
						firstAlarmElapsedRealtime, this.updateIntent);
			} else {
				this.alarmManager.set(
						AlarmManager.ELAPSED_REALTIME_WAKEUP,
						firstAlarmElapsedRealtime, this.updateIntent);
			}
		}
	}

	private synchronized void handleAlarm(Intent intent) {
		boolean updateRequest = false;

		if (intent.getExtras() != null) {
			updateRequest = intent.getExtras().getBoolean(ServerTimeAlarmReceiver.EXTRA_UPDATE_REQUEST, false);
		}

		if (updateRequest) {
			// Alarm triggered by daily check
			requestSync(false);
		} else {
			assert alarmTimes.size() > 0;

			// Internal alarm
			if (alarmTimes.size() > 0) {
				// Removes every entry equal to the head, then passes that token to
				// callbackStore.cancelByToken before arming the next head.
				long serverTimeMillis = this.alarmTimes.get(0);

				while (this.alarmTimes.size() > 0 && this.alarmTimes.get(0) == serverTimeMillis) {
					this.alarmTimes.remove(0);
				}

				this.callbackStore.cancelByToken(serverTimeMillis);
				rescheduleAlarm();
			}
		}
	}

	private synchronized void applyTimeSample(PingResult result) {
		// ttlMillis is treated as the server time at result.receivedAt, an elapsed-realtime stamp.
		// Example: 1,000,000 received at 40,000 and applied at 40,300 gives 1,000,300.
		long serverTime = result.ttlMillis + (SystemClock.elapsedRealtime() - result.receivedAt);
		this.deltaReal = serverTime - System.currentTimeMillis();
		this.deltaElapsed = serverTime - SystemClock.elapsedRealtime();

		this.prefsEditor
				.putLong("stm_delta_real", this.deltaReal)
				.putLong("stm_delta_elapsed", this.deltaElapsed)
				.apply();

		setCertain(true);
		rescheduleAlarm();

		this.listeners.fireAll();
	}

	/**
	 * Keeps the elapsed offset, which a wall-clock change does not affect, and re-derives the wall
	 * offset from it.
	 */
	final synchronized void updateRealDelta() {
		this.deltaReal = getServerTime() - System.currentTimeMillis();
		this.prefsEditor.putLong("stm_delta_real", this.deltaReal).apply();
	}

	private synchronized void setCertain(boolean certainNow) {
		if (this.certain != certainNow) {
			this.certain = certainNow;
			// Written only when the value changes.
			this.prefsEditor.putBoolean("stm_certain", this.certain).apply();
		}
	}

	/**
	 * Returns true only when the network is connected and the call is neither after an error nor
	 * forced by a connection change. Otherwise it listens for network changes so onNetworkChanged
	 * can start the next sync, and it queues a retry only after an error.
	 */
	private boolean shouldSyncNow(boolean afterError, boolean connectionChanged) {
		NetworkInfo networkInfo = ConnectivityReceiver.getInstance().getCurrentNetworkInfo();
		boolean connectedNow = networkInfo != null && networkInfo.isConnected();

		if (afterError || connectionChanged || !connectedNow) {
			if (!this.listeningToNetwork) {
				ConnectivityReceiver.getInstance().addListener(this);
				this.listeningToNetwork = true;
			}

			// Retry after a delay following an error
			if (afterError) {
				if (!this.refreshPending) {
					this.handler.postDelayed(this.refreshRunnable, ServerTimeManager.REFRESH_RETRY_DELAY_MILLIS);
					this.refreshPending = true;
				}
			} else {
				// Without an error, any queued retry is dropped and the next sync waits for a
				// network change.
				cancelRefresh();
			}

			return false;
		}
		else {
			if (this.listeningToNetwork) {
				ConnectivityReceiver.getInstance().removeListener(this);
				this.listeningToNetwork = false;
			}

			// Syncing now; a pending delayed retry is no longer needed
			cancelRefresh();
			return true;
		}
	}

	// Remaining sync attempts after a failure
	int retryCount;

	/**
	 * The ping runs on the shared executor, and its result comes back through the callback below.
	 */
	private void requestSync(boolean afterError) {
		if (shouldSyncNow(afterError, false)) {
			PingTask2 pingTask = new PingTask2(new PingCallback() {
				@Override
				public void onResult(PingResult result) {
					if (result == null) {
						// A count of 0 starts a new cycle: 4, decremented to 3. Failures leave 3,
						// 2, 1, then 0, so the fourth failure stops retrying. Each retry goes
						// through requestSync(true), which posts refreshRunnable after the
						// five-minute delay.
						if (ServerTimeManager.this.retryCount == 0) {
							ServerTimeManager.this.retryCount = 4;
						}

						ServerTimeManager.this.retryCount--;

						if (ServerTimeManager.this.retryCount > 0) {
							requestSync(true);
						} else if (!isCertain()) {
							// After the last failure, if the offset is uncertain, the manager
							// keeps listening for network changes, which reset the cycle.
							shouldSyncNow(false, true);
						}
					} else {
						// Resetting makes the next failure start a full new cycle.
						ServerTimeManager.this.retryCount = 0;
						ServerTimeManager.this.applyTimeSample(result);
					}
				}
			});

			pingTask.executeOnExecutor(TaskExecutors.executor());
		}
	}

	private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			requestSync(false);
		}
	};

	@Override
	public final void onNetworkChanged(NetworkInfo networkInfo) {
		// A network change starts a fresh retry cycle; a null network info only resets the count.
		ServerTimeManager.this.retryCount = 0;

		if (networkInfo != null) {
			requestSync(false);
		}
	}

	private void cancelRefresh() {
		if (this.refreshPending) {
			this.handler.removeCallbacks(this.refreshRunnable);
			this.refreshPending = false;
		}
	}

	/**
	 * Registered with TimeManager in start().
	 */
	private final MainThreadTask timeListener = new MainThreadTask() {
		@Override
		public final void execute() {
			ServerTimeManager.this.updateRealDelta();
		}
	};

	/**
	 * Receives both the internal alarm and the daily check, telling them apart by the extra.
	 */
	public static class ServerTimeAlarmReceiver extends BroadcastReceiver {
		public static final String EXTRA_UPDATE_REQUEST = "stm_update";

		@Override
		public void onReceive(Context context, Intent intent) {
			ServerTimeManager.getInstance(context).handleAlarm(intent);
		}
	}
}
