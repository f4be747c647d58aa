/*
 * Sets a daily inexact wake-up alarm near 04:00 local time that broadcasts back to this receiver;
 * each delivery purges the WebUsageManager store.
 */
package com.opera.max.core.web;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DataUsageMaintenanceScheduler extends BroadcastReceiver {

    private static int startHour = 4;

    public static void schedule(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = GregorianCalendar.getInstance();
        // The first trigger is today at 04:00, even if that hour has already passed.
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Intent intent = new Intent(context, DataUsageMaintenanceScheduler.class);
        // Request code 0 with the same explicit intent gives an equal PendingIntent, so calling
        // schedule again replaces the earlier alarm instead of adding one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WebUsageManager.getInstance(context).purgeStore();
    }
}
