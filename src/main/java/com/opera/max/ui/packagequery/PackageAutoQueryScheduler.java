/*
 * Runs automatic package queries as a lazily created singleton. Once started, it watches screen-on
 * and unlock events and the auto-query mode setting. From these it decides whether enough calendar
 * days have passed since the last query, then either requests a query from TrafficPackageManager
 * or sets an exact alarm to BoostUIService for a later check. ACTION_MONITOR_SCREEN alarms fall at
 * startHour some days ahead, and ACTION_QUERY_PACKAGE alarms fall at endHour on the same day.
 * While a query runs, queryListener is attached to the package id held in savedPackageId; it shows
 * a toast for the result, detaches itself and schedules the next check. Every scheduling path
 * first removes the screen listener, so screen events are ignored until it is registered again.
 */
package com.opera.max.ui.packagequery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.opera.max.BoostUIService;
import com.opera.max.R;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.PackageQueryMode;
import com.opera.max.core.UserSettings;
import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.screen.ScreenListener;
import com.opera.max.core.screen.ScreenMonitor;
import com.opera.max.core.screen.ScreenState;
import com.opera.max.core.traffic_package.PackageInfo2;
import com.opera.max.core.traffic_package.PackageStorage;
import com.opera.max.core.traffic_package.QueryResult;
import com.opera.max.core.traffic_package.QueryType;
import com.opera.max.core.traffic_package.TrafficPackageListener;
import com.opera.max.core.traffic_package.TrafficPackageManager;
import com.opera.max.core.traffic_package.sms.SmsPackageQuery.SmsQueryError;
import com.opera.max.core.traffic_package.store.PackageQuery;
import com.opera.max.core.traffic_package.store.QueryReason;
import com.opera.max.core.util.DataSizeFormatter;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.core.util.RomUtils;
import com.opera.max.core.util.TimeRange;
import com.opera.max.core.web.EmptyHolder2;
import com.opera.max.ui.notifier.NotifierManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;

public class PackageAutoQueryScheduler {
    /**
     * Both actions are delivered to BoostUIService. cancelAlarm rebuilds an intent with the same
     * action, so PendingIntent matching finds the alarm that scheduleAlarm set.
     */
    private final static String ACTION_MONITOR_SCREEN = "ACTION_MONITOR_SCREEN";
    private final static String ACTION_QUERY_PACKAGE = "ACTION_QUERY_PACKAGE";

    final UserSettings appSettings = UserSettings.getInstance();
    /**
     * The field is volatile so the double-checked locking in getInstance never hands another
     * thread a partly built instance.
     */
    private static volatile PackageAutoQueryScheduler instance;

    public static PackageAutoQueryScheduler getInstance() {
        if (instance == null) {
            synchronized (PackageAutoQueryScheduler.class) {
                if (instance == null) {
                    instance = new PackageAutoQueryScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * This is the package id that queryListener is registered on. INVALID_ID means no listener is
     * attached.
     */
    private int savedPackageId = CoreSettings.INVALID_ID;
    private boolean started;
    /**
     * Screen-check alarms fire at 07:00. If a due query is found before 08:00, it is deferred to
     * an alarm at 08:00. When the network is down, the next check is retryDays later.
     */
    private final int startHour = 7;
    private final int endHour = 8;
    private final int retryDays = 1;

    /**
     * The started flag makes repeated calls harmless. The screen listener is registered only if
     * the mode is currently enabled, while the mode observer and the EventBus subscription are
     * always set up.
     */
    public final void start() {
        if (!started) {
            started = true;
            registerScreenListener(
                    appSettings.getPackageAutoQueryMode().isEnabled());

            appSettings.addObserver(modeObserver);
            EventBus.register(this);
        }
    }

    /**
     * Teardown does not check started. It cancels both alarms, detaches any query listener and
     * removes the screen listener.
     */
    public final void stop() {
        started = false;
        appSettings.deleteObserver(modeObserver);

        EventBus.unregister(this);
        cancelAlarm(ACTION_MONITOR_SCREEN);
        cancelAlarm(ACTION_QUERY_PACKAGE);
        updateQueryPackage(false);
        registerScreenListener(false);
    }

    /**
     * EventBus delivers this on the main thread. The "pkg_auto_query" notifier is shown only when
     * no stored package account reports isNotified.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(EmptyHolder2 event) {
        boolean hasPackageNotify = false;
        for (int i : CoreSettings.getInstance().getPackageIds()) {
            if (TrafficPackageManager.getInstance().getTrafficAccount(i)
                    .isNotified()) {
                hasPackageNotify = true;
                break;
            }
        }
        if (!hasPackageNotify) {
            NotifierManager.getInstance().show("pkg_auto_query");
        }
    }

    private final ScreenListener screenListener = new ScreenListener() {
        @Override
        public final void onScreenStateChanged(ScreenState state) {
            // SCREEN_ON counts only when the keyguard is not locked, so the user is actually at
            // the device; USER_PRESENT always counts.
            boolean onEvent = false;
            if (state == ScreenState.SCREEN_ON) {
                onEvent = !DeviceInfo.isKeyguardLocked();
            } else if (state == ScreenState.USER_PRESENT) {
                onEvent = true;
            }
            if (onEvent) {
                // If the current account does not report isNotified, the check moves to startHour
                // on the next day.
                if (!getPackageState().isNotified()) {
                    scheduleNextQuery(1);
                } else {
                    PackageQueryMode mode = appSettings
                            .getPackageAutoQueryMode();
                    long lastQueryTime = getPackageState().readLastQueryTime();
                    // This is the number of whole 24-hour periods since the last query, with any
                    // remainder dropped.
                    int elapseDays = (int) ((System.currentTimeMillis() - lastQueryTime)
                            / (24 * 60 * 60 * 1000));
                    Calendar calendar = GregorianCalendar.getInstance();
                    final int todayOfYear = calendar
                            .get(Calendar.DAY_OF_YEAR);
                    final int todayOfYear_year = calendar.get(Calendar.YEAR);

                    // Count today as a full day if the last query day plus the elapsed days lands on today
                    calendar.setTimeInMillis(lastQueryTime);
                    // Example: last query Monday 20:00 and now Wednesday 07:30 gives 35.5 hours,
                    // so elapseDays is 1. Monday plus 2 days is Wednesday, which is today, so
                    // elapseDays becomes 2.
                    calendar.add(Calendar.DAY_OF_YEAR, elapseDays + 1);
                    if (todayOfYear == calendar.get(Calendar.DAY_OF_YEAR)
                            && todayOfYear_year == calendar.get(Calendar.YEAR)) {
                        elapseDays += 1;
                    }
                    // If the query is not yet due, the next check waits the full period. Example:
                    // a 3-day mode with elapseDays 2 gives an alarm at 07:00 three days from now.
                    if (!mode.isEnabled() || !(elapseDays >= mode.getDays())) {
                        scheduleNextQuery(mode.getDays());
                    } else {
                        int hour = GregorianCalendar.getInstance().get(
                                Calendar.HOUR_OF_DAY);
                        // A due query found before 08:00 becomes an ACTION_QUERY_PACKAGE alarm at
                        // 08:00 today, because days is 0. From 08:00 on, the query runs at once.
                        if (hour < endHour) {
                            long timeToSchedule = computeTriggerTime(
                                    0, endHour);
                            registerScreenListener(false);
                            scheduleAlarm(ACTION_QUERY_PACKAGE,
                                    timeToSchedule);
                        } else {
                            showQueryStatus();
                        }
                    }
                }
            }
        }
    };

    /**
     * The listener is added or removed on the ScreenMonitor built from the application context,
     * which keeps the same listener object across calls.
     */
    public final void registerScreenListener(final boolean register) {
        if (register) {
            ScreenMonitor.getInstance(ApplicationEnvironment.getAppContext()).addListener(screenListener);
        } else {
            ScreenMonitor.getInstance(ApplicationEnvironment.getAppContext())
                    .removeListener(screenListener);
        }
    }

    /**
     * Enabling reads the current package id at that moment and attaches the listener to it.
     * Disabling does something only when a listener is attached, and then resets the id so a
     * second disable does nothing.
     */
    private void updateQueryPackage(final boolean enable) {
        if (enable) {
            savedPackageId = CoreSettings.getInstance().getCurrentPackageId();
            TrafficPackageManager.getInstance()
                    .addListener(savedPackageId, queryListener);
        } else {
            if (savedPackageId != CoreSettings.INVALID_ID) {
                TrafficPackageManager.getInstance()
                        .removeListener(savedPackageId, queryListener);
                savedPackageId = CoreSettings.INVALID_ID;
            }
        }
    }

    /**
     * Screen listening stops first in both branches. With a network, queryListener is attached and
     * a query is requested for that package behind a two-second start toast. Without a network, a
     * prompt is shown and the next check comes retryDays later.
     */
    public final void showQueryStatus() {
        Context appContext = ApplicationEnvironment.getAppContext();
        final boolean networkAviablility = DeviceInfo.isNetworkAvailable();
        registerScreenListener(false);
        if (networkAviablility) {
            updateQueryPackage(true);
            ReplaceableToast
                    .makeText(
                            appContext,
                            appContext
                                    .getResources()
                                    .getString(
                                            R.string.DREAM_AUTO_PACKAGE_QUERY_START),
                            2000);
            TrafficPackageManager.getInstance().requestQuery(savedPackageId,
                    false);
        } else {
            ReplaceableToast
                    .makeText(appContext,
                            appContext
                                    .getResources()
                                    .getString(
                                            R.string.DREAM_AUTO_PACKAGE_QUERY_INTERVAL_DOWNLOAD_PROMPT),
                            2000);
            scheduleNextQuery(retryDays);
        }
    }

    /**
     * Receives query results for savedPackageId. First it decides whether to show a toast, then it
     * reschedules only after package queries.
     */
    private final TrafficPackageListener queryListener = new TrafficPackageListener() {
        @Override
        public final void onQueryResult(int package_id, PackageInfo2 info,
                QueryResult result, QueryReason reason) {
            boolean show_tips = false;
            final QueryType queryType = result.getQueryType();
            switch (queryType) {
            // CT results never show a toast.
            case CT:
                show_tips = false;
                break;

            case SMS:
                // SMS results show a toast only for package-query reasons. A receive timeout on a
                // custom ROM shows one only if the stored per-package boolean under the key
                // "MVSPD" allows it.
                if (reason.isPkgQuery()) {
                    if (result.isReceiveSmsTimeoutError() && RomUtils.isCustomRom()) {
                        show_tips = PackageStorage.getBoolean(package_id,
                                "MVSPD", true, false);
                    } else {
                        show_tips = true;
                    }
                }
                break;
            }
            if (show_tips) {
                String text = "";
                Context appContext = ApplicationEnvironment.getAppContext();
                Resources resources = appContext.getResources();
                switch (result.getQueryType()) {
                case CT:
                    text = "";
                    break;

                case SMS:
                    // For SMS results, the QueryResult is an SmsQueryError constant, so the switch
                    // below selects a message.
                    final SmsQueryError queryError = (SmsQueryError) result;
                    switch (queryError) {
                    case NO_ERROR: {
                        Resources res = ApplicationEnvironment.getAppContext()
                                .getResources();
                        // The sum is in kilobytes and is converted to bytes for formatting.
                        // Negative values are formatted by size and prefixed with a minus sign, so
                        // -2048 shows as "-" plus the formatted size of 2097152 bytes.
                        int sumSize = info.getSumItem().left;
                        if (PackageInfo2.isValid(sumSize)) {
                            String value = DataSizeFormatter
                                    .formatSize(Math.abs(sumSize) * 1024L);
                            if (sumSize < 0) {
                                value = "-" + value;
                            }
                            text = res.getString(R.string.DREAM_DATA_FLOW_BALANCE_NOTIFY,
                                    value);
                        } else {
                            text = "";
                        }
                    }
                        break;

                    case NETWORK_ERROR:
                        text = resources.getString(R.string.DREAM_QUERY_NETWORK_ERROR);
                        break;

                    case NOT_SUPPORT_ERROR:
                        text = resources
                                .getString(R.string.DREAM_NET_NOT_SUPPORT_PACKAGE_QUERY);
                        break;
                    case INQUIRY_CODE_NOT_FOUND_ERROR:
                        text = resources.getString(R.string.DREAM_QUERY_CODE_FAILED);
                        break;

                    case INQUIRY_CODE_CHANGED_ERROR:
                        text = resources.getString(R.string.DREAM_INQUIRY_CODE_TOBECHANGED_ERROR);
                        break;
                    case SIM_NOT_READY:
                        text = resources.getString(R.string.DREAM_PACKAGE_SIM_STATE_UNABLE_ERROR);
                        break;
                    case SEND_SMS_ERROR:
                        text = resources.getString(R.string.DREAM_DATA_FLOW_BALANCE_QUERY_SEND_ERROR);
                        break;
                    case SERVER_ERROR:
                        text = resources.getString(R.string.DREAM_DATA_FLOW_BALANCE_QUERY_FAILED);
                        break;

                    case RECV_SMS_TIMEOUT_ERROR:
                        text = resources.getString(R.string.DREAM_PACKAGE_SMS_TIMEOUT_ERROR);
                        break;

                    case OPERATOR_BUSY_ERROR:
                        String line1 = resources.getString(R.string.DREAM_TIME_AM);
                        String line2 = resources.getString(R.string.DREAM_TIME_PM);
                        int hour = TimeRange.getCurrentHour();
                        // After 15:00 the PM wording is used, and up to and including 15:00 the AM
                        // wording. For example, hour 16 picks PM and hour 15 picks AM.
                        String line3 = hour > 15 ? line2 : line1;
                        text = resources.getString(R.string.DREAM_DATA_FLOW_BALANCE_OPERATOR_BUSY, line3);
                        break;

                    case INCORRECT_INQUIRY_CODE_ERROR:
                        text = resources.getString(R.string.DREAM_INQUIRY_CODE_ERROR);
                        break;

                    default:
                        text = "";
                        break;
                    }
                    break;
                }
                // Empty text means an invalid sum or an unlisted case, and then no toast appears.
                if (!TextUtils.isEmpty(text)) {
                    ReplaceableToast
                            .makeText(ApplicationEnvironment.getAppContext(),
                                    text, 3500);
                }
            }
            // After a package query, the listener is always detached. A failed result retries the
            // next day, and a successful one waits the full mode period.
            if (reason.isPkgQuery()) {
                updateQueryPackage(false);
                if (!result.isOK()) {
                    scheduleNextQuery(1);
                } else {
                    PackageQueryMode mode = appSettings
                            .getPackageAutoQueryMode();
                    scheduleNextQuery(mode.getDays());
                }
            }
        }
    };
    /**
     * Reacts only to the "PACKAGE_AUTO_QUERY_MODE" notification. It applies the same due-day test
     * as screenListener, but a due query runs at once whatever the hour. Disabling the mode
     * cancels both pending alarms.
     */
    private final Observer modeObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if ("PACKAGE_AUTO_QUERY_MODE".equals(data)) {
                boolean enable = appSettings
                        .getPackageAutoQueryMode().isEnabled();
                registerScreenListener(enable);
                if (enable) {
                    if (!getPackageState().isNotified()) {
                        scheduleNextQuery(1);
                    } else {
                        PackageQueryMode mode = appSettings
                                .getPackageAutoQueryMode();
                        long lastQueryTime = getPackageState()
                                .readLastQueryTime();
                        int elapseDays = (int) ((System.currentTimeMillis() - lastQueryTime)
                                / (24 * 60 * 60 * 1000));
                        Calendar calendar = GregorianCalendar.getInstance();
                        final int todayOfYear = calendar
                                .get(Calendar.DAY_OF_YEAR);
                        final int todayOfYear_year = calendar.get(Calendar.YEAR);
                        calendar.setTimeInMillis(lastQueryTime);
                        calendar.add(Calendar.DAY_OF_YEAR, elapseDays + 1);
                        if (todayOfYear == calendar.get(Calendar.DAY_OF_YEAR) &&
                                todayOfYear_year == calendar.get(Calendar.YEAR)) {
                            elapseDays += 1;
                        }
                        if (!mode.isEnabled() || !(elapseDays >= mode.getDays())) {
                            scheduleNextQuery(mode.getDays());
                        } else {
                            showQueryStatus();
                        }
                    }
                } else {
                    cancelAlarm(ACTION_MONITOR_SCREEN);
                    cancelAlarm(ACTION_QUERY_PACKAGE);
                }
            }
        }
    };

    /**
     * Reads the account of the current package id on each call, so a change of current package is
     * picked up at the next check.
     */
    static PackageQuery getPackageState() {
        return TrafficPackageManager.getInstance().getTrafficAccount(CoreSettings.getInstance().getCurrentPackageId());
    }

    /**
     * The screen listener is always dropped here. If the mode is disabled, no new alarm is set.
     */
    private void scheduleNextQuery(final int days) {
        registerScreenListener(false);
        PackageQueryMode mode = appSettings.getPackageAutoQueryMode();
        if (mode.isEnabled()) {
            scheduleAlarm(ACTION_MONITOR_SCREEN, computeTriggerTime(days, startHour));
        }
    }

    /**
     * Example: called at 22:15 on the 10th with days 1 and hour 7, this returns the 11th at
     * 07:00:00.000. Called at 06:00 with days 0 and hour 8, it returns 08:00 today. Adding to
     * DAY_OF_MONTH rolls over into the next month or year.
     */
    private static long computeTriggerTime(final int days, final int startHour) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static void scheduleAlarm(String action, long millis) {
        Context context = ApplicationEnvironment.getAppContext();
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, BoostUIService.class);
        alarmIntent.setAction(action);
        // Request code 0 with FLAG_UPDATE_CURRENT gives one PendingIntent per action. Scheduling
        // the same action again replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // From KitKat on, set() may deliver late, so setExact is used there to keep the chosen
        // hour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis,
                    pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
        }
    }

    private static void cancelAlarm(final String action) {
        Context context = ApplicationEnvironment.getAppContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, BoostUIService.class);
        alarmIntent.setAction(action);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, and then there is
        // nothing to cancel.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmIntent,
                PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            // The PendingIntent itself is cancelled as well, so later FLAG_NO_CREATE lookups no
            // longer find it.
            pendingIntent.cancel();
        }
    }

}
