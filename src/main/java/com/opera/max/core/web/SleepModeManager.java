/*
 * Decides whether the device is currently in sleep mode and posts a FlagValue on EventBus whenever
 * that state changes. refreshState needs three things at once: sleep mode enabled in settings,
 * sleep allowed (no prepared VPN and not running silently), and the current local time inside the
 * configured window. It is triggered by settings observers, time-change notices, VPN-related
 * EventBus events, the first-run setting and Scheduler alarms at the start and end times. Each of
 * those alarms reschedules the pair when it fires.
 */
package com.opera.max.core.web;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.format.DateUtils;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.AppSettings;
import com.opera.max.core.SettingKey;
import com.opera.max.core.SettingListener;
import com.opera.max.core.UserSettings;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.HandlerTask;
import com.opera.max.core.util.TimeOfDay;

import java.util.Observable;
import java.util.Observer;

/**
 * Manages sleep mode status based on user settings and current local time.
 */
public class SleepModeManager implements SettingListener {

	/**
	 * Changed only in refreshState.
	 */
	private boolean inSleepMode;

	/**
	 * Wall-clock time of the last entry into sleep mode; sleepEndedAt holds the last exit.
	 */
	private long sleepStartedAt;
	private long sleepEndedAt;
	private TimeOfDay sleepStart;
	private TimeOfDay sleepEnd;

	private final UserSettings settings = UserSettings.getInstance();
	private static SleepModeManager instance = null;

	// Reads the sleep start and end times from the settings; a missing time is midnight.
	private void readTimes() {
		sleepStart = TimeOfDay.parse(settings.getString("SLEEP_MODE_START_TIME"), new TimeOfDay(0, 0));
		sleepEnd = TimeOfDay.parse(settings.getString("SLEEP_MODE_END_TIME"), new TimeOfDay(0, 0));
	}

	/**
	 * All wiring happens once, inside this synchronized method. instance is assigned first, so the
	 * nested getInstance call made by Scheduler.scheduleAll returns it instead of building another
	 * manager.
	 */
	public synchronized static SleepModeManager getInstance() {
		if (instance == null) {
			instance = new SleepModeManager();

			// Initialize
			Context context = ApplicationEnvironment.getAppContext();
			instance.readTimes();
			EventBus.register(instance);
			// Computes the initial state before the alarms are set.
			instance.onEvent(WebEvent.Initialization);
			Scheduler.scheduleAll(context);

			UserSettings.getInstance().addObserver(new Observer() {
				public void update(final Observable observable, final Object data) {
					if ("RUN_SILENTLY".equals(data)) {
						// Running silently only changes whether sleep is allowed, so the window is
						// not re-read.
						instance.onEvent(WebEvent.RunningStateChanged);
					} else if ("SLEEP_MODE_ENABLED".equals(data)
							|| "SLEEP_MODE_START_TIME".equals(data)
							|| "SLEEP_MODE_END_TIME".equals(data)) {
						// The window is re-read before the refresh so the new times are used.
						instance.readTimes();
						instance.onEvent(WebEvent.SettingsChanged);
						Scheduler.scheduleAll(ApplicationEnvironment.getAppContext());
					}
				}
			});

			TimeManager.getInstance().addListener(new MainThreadTask() {
				@Override
				public void execute() {
					// A clock or zone change can move the current time into or out of the window
					// and shifts the wall-clock alarm targets.
					instance.onEvent(WebEvent.DateTimeSet);
					Scheduler.scheduleAll(ApplicationEnvironment.getAppContext());
				}
			});

			AppSettings.getInstance().addSettingListener(instance);
		}
		return instance;
	}

	/**
	 * When run, refreshes the state, re-arms the alarms and posts a WebConstants event.
	 */
	private final HandlerTask handler = new HandlerTask(Looper.getMainLooper()) {
		@Override
		protected final void run() {
			onEvent(WebEvent.SettingsChanged);

			Context context = ApplicationEnvironment.getAppContext();
			Scheduler.scheduleAll(context);

			EventBus.post(new WebConstants());
		}
	};

	private SleepModeManager() {
	}

	public boolean isSleepModeEnabled() {
		return settings.getBool("SLEEP_MODE_ENABLED");
	}

	/**
	 * Sleep is refused while a VPN is prepared or the app runs silently.
	 */
	public static boolean isSleepAllowed() {
		return !VpnHelper.isVpnPrepared(ApplicationEnvironment.getAppContext())
				&& !UserSettings.getInstance().isRunSilently();
	}

	public boolean isInSleepMode() {
		return this.inSleepMode;
	}

	public TimeOfDay getStartTime() {
		return this.sleepStart;
	}

	public TimeOfDay getEndTime() {
		return this.sleepEnd;
	}

	public boolean isDenyAll() {
		return settings.getBool("SLEEP_MODE_DENY_ALL");
	}

	/**
	 * Both VPN events can change the VPN preparation state that isSleepAllowed checks.
	 */
	public void onEventMainThread(VpnStartedEvent event) {
		onEvent(WebEvent.VpnPreparationStateChanged);
	}

	public void onEventMainThread(WebDefaults event) {
		onEvent(WebEvent.VpnPreparationStateChanged);
	}

	/**
	 * The event value is not used; every trigger does a full refresh.
	 */
	private void onEvent(WebEvent event) {
		refreshState();
	}

	// Posts the current sleep state to subscribers
	private void notifyState() {
		EventBus.post(new FlagValue(this.inSleepMode));
	}

	/**
	 * Posts only on a transition. Repeated calls while the state is unchanged post nothing and
	 * keep the earlier timestamps.
	 */
	final void refreshState() {
		boolean sleepNow = isSleepModeEnabled()
				&& isSleepAllowed()
				&& TimeOfDay.isNowWithin(this.sleepStart, this.sleepEnd);

		if (sleepNow) {
			if (!this.inSleepMode) {
				this.inSleepMode = true;
				this.sleepStartedAt = System.currentTimeMillis();
				notifyState();
			}
		} else if (this.inSleepMode) {
			this.inSleepMode = false;
			this.sleepEndedAt = System.currentTimeMillis();
			notifyState();
		}
	}

	@Override
	public void onSettingChanged(SettingKey key, boolean value) {
		if (key == SettingKey.FIRST_RUN_EXPERIENCE_SHOWN) {
			// Only completion of the guide triggers a refresh.
			if (value) {
				onEvent(WebEvent.FirstTimeUserGuideCompleted);
			}
		}
	}

	/**
	 * Fires sleep mode start/stop events at the specified time.
	 */
	public static class Scheduler extends BroadcastReceiver {

		/** Refreshes sleep mode state when triggered by alarm and reschedules the next alarm. */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refresh sleep mode state
			SleepModeManager manager = SleepModeManager.getInstance();
			manager.onEvent(WebEvent.TimeUp);

			// Reschedule
			context = context.getApplicationContext();
			Scheduler.scheduleAll(context);
		}

		private static PendingIntent createPendingIntent(Context context, String action) {
			// Creates the alarm intent for the given action
			Intent intent = new Intent(context, Scheduler.class);
			intent.setAction(action);
			return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		private static void scheduleAt(Context context, TimeOfDay time, String action) {
			// Schedule exact wakeup
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = createPendingIntent(context, action);

			long triggerAtMillis = TimeOfDay.toMillis(time);
			// A time already past today moves to tomorrow. Example: at 23:30, a 23:00 start is set
			// for 23:00 the next day.
			if (triggerAtMillis < System.currentTimeMillis()) {
				triggerAtMillis += DateUtils.DAY_IN_MILLIS;
			}

			// Clears any earlier alarm for this action before setting the new one.
			alarmManager.cancel(pendingIntent);

			if (Build.VERSION.SDK_INT >= 19) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
			}
		}

		private static void cancelAlarm(Context context, String action) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = createPendingIntent(context, action);
			alarmManager.cancel(pendingIntent);
			// Also cancels the PendingIntent itself, not only the alarm.
			pendingIntent.cancel();
		}

		public static void scheduleAll(Context context) {
			SleepModeManager manager = SleepModeManager.getInstance();
			// Alarms exist only while sleep mode is enabled and allowed; otherwise both are
			// cancelled.
			if (manager.isSleepModeEnabled() && isSleepAllowed()) {
				scheduleAt(context, manager.getStartTime(), SleepModeEvent.StartSleepMode.name());
				scheduleAt(context, manager.getEndTime(), SleepModeEvent.EndSleepMode.name());
			} else {
				cancelAlarm(context, SleepModeEvent.StartSleepMode.name());
				cancelAlarm(context, SleepModeEvent.EndSleepMode.name());
			}
		}
	}
}
