/*
 * Records periodic memory snapshots of this process to a text file on external storage.
 * startMonitoring deletes any previous log, sets a repeating wake-up alarm that starts this
 * service every second, and stores a preference flag. Each start runs onStartCommand, which
 * samples Java runtime and native heap figures and appends one line to the log. stopMonitoring
 * cancels the same alarm and clears the flag, and isMonitoring reads the flag back.
 */
package com.opera.max.core.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Environment;
import android.os.IBinder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MemoryMonitorService extends Service {
    /**
     * Shared by startMonitoring, which deletes this file, and openLogWriter, which appends to it.
     */
    private final static String memoryLogPath = Environment.getExternalStorageDirectory() + "/boost_memory_monitor.txt";

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);

        // This is how far the Java heap can still grow: the maximum heap size minus what is
        // currently reserved. For example, a 192 MB maximum with 48 MB reserved gives 144 MB.
        long runtimeMaxAlloc = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory();
        long runtimeTotal = Runtime.getRuntime().totalMemory();
        long runtimeFree = Runtime.getRuntime().freeMemory();

        long nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();
        long nativeHeapFreeSize = Debug.getNativeHeapFreeSize();
        long nativeHeapSize = Debug.getNativeHeapSize();

        // Writes one space-separated line per sample. Every size is in KB through integer
        // division, and the first column is wall-clock time in ms. The column order matches the
        // header in openLogWriter, and Locale.US keeps the digits ASCII.
        String report = String.format(Locale.US, "%d %d %d %d %d %d %d %d\n",
                System.currentTimeMillis(),
                runtimeTotal / 1024, // DalvikHeapSize
                (runtimeTotal - runtimeFree) / 1024, // DalvikHeapAlloc
                runtimeFree / 1024, // DalvikHeapFree
                nativeHeapSize / 1024, // NativeHeapSize
                nativeHeapAllocatedSize / 1024, // NativeAllocatedHeap
                nativeHeapFreeSize / 1024, // NativeFreeHeap
                runtimeMaxAlloc / 1024 // ProccesAvailableMemory
        );

        // A null writer means the log could not be opened, so this sample is dropped.
        PrintWriter pw = openLogWriter();
        if (pw != null) {
            pw.write(report);
            pw.flush();
            pw.close();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Opens the log in append mode, or returns null on IOException.
     */
    private static PrintWriter openLogWriter() {
        PrintWriter pw = null;
        try {
            // Existence is checked before FileWriter creates the file, so only a new file gets the
            // header line.
            boolean fillWithHeader = !new File(memoryLogPath).exists();
            pw = new PrintWriter(new BufferedWriter(new FileWriter(memoryLogPath, true)));

            String columnsHeader = "Time DalvikHeapSize(kb) DalvikHeapAlloc(kb) " +
                    "DalvikHeapFree(kb) NativeHeapSize(kb) NativeAllocatedHeap(kb) NativeFreeHeap(kb) ProccesAvailableMemory(kb)\n";

            if (fillWithHeader)
                pw.write(columnsHeader);
        } catch (IOException e) {
            pw = null;
        }

        return pw;
    }

    public static void startMonitoring(Context context) {
        Intent i = new Intent(context, MemoryMonitorService.class);
        // stopMonitoring builds an equal intent with request code 0, so the PendingIntent matches
        // and alarm.cancel finds this alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, i, 0);

        File log = new File(memoryLogPath);
        // Each monitoring session starts with a fresh log and header.
        if (log.exists())
            log.delete();

        Calendar calendar = GregorianCalendar.getInstance();
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm fires first at the current time and then every 1000 ms. RTC_WAKEUP wakes the
        // device so sampling continues while it sleeps.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                1 * 1000, pendingIntent);

        setMonitoringFlag(context, true);
    }

    public static void stopMonitoring(Context context) {
        Intent i = new Intent(context, MemoryMonitorService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, i, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pendingIntent);

        setMonitoringFlag(context, false);
    }

    public static boolean isMonitoring(Context context) {
        // The flag lives in a private preferences file named after this class and reads false if
        // it was never set.
        SharedPreferences sp = context.getSharedPreferences(MemoryMonitorService.class.getSimpleName(), MODE_PRIVATE);
        return sp.getBoolean("alarm_set_flag", false);
    }

    private static void setMonitoringFlag(Context context, boolean isSet) {
        SharedPreferences.Editor sp = context.getSharedPreferences(MemoryMonitorService.class.getSimpleName(), MODE_PRIVATE).edit();
        sp.putBoolean("alarm_set_flag", isSet);
        PreferenceCommitter.commit(sp);
    }
}
