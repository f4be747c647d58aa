package com.opera.max.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.opera.max.core.ApplicationEnvironment;

import java.util.Calendar;

/**
 * Lets a named task run a limited number of times per calendar day.
 */
public final class DailyLimitedTasks {
    private static DailyLimitedTasks instance;
    private final SharedPreferences prefs;

    private DailyLimitedTasks(Context context) {
        prefs = context.getSharedPreferences("daily_limited_tasks", Context.MODE_PRIVATE);
    }

    public static synchronized DailyLimitedTasks getInstance() {
        if (instance == null) {
            instance = new DailyLimitedTasks(ApplicationEnvironment.getAppContext());
        }
        return instance;
    }

    private static int today() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
    }

    private int runsToday(String task) {
        return prefs.getInt(task + ".day", 0) == today() ? prefs.getInt(task + ".count", 0) : 0;
    }

    /** Whether the task's daily allowance remains; if so, uses one of it. */
    public boolean isAllowed(String task, int maxPerDay) {
        return shouldRun(task, maxPerDay);
    }

    /** Whether the task may run now; if so, counts the run. */
    public synchronized boolean shouldRun(String task, int maxPerDay) {
        int count = runsToday(task);
        if (count >= maxPerDay) {
            return false;
        }
        prefs.edit().putInt(task + ".day", today()).putInt(task + ".count", count + 1).apply();
        return true;
    }
}
