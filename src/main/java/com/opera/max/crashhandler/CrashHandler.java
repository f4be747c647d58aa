/*
 * Installs itself as the process-wide uncaught-exception handler, wrapping whichever one was set
 * before. On a crash it counts the crash for the pings, writes a report file under the app's files
 * directory, and then passes the same exception to the earlier handler so that handler still runs.
 */
package com.opera.max.crashhandler;

import android.content.Context;

import com.opera.max.core.ping.PingInfoCollector;
import com.opera.max.core.util.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Counts each uncaught exception for the pings and keeps its report in a file for
 * CrashSenderService, then hands the exception on to the handler that was there before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final File reportDir;
    /**
     * The handler in place before init; when it is null, nothing runs after the report.
     */
    private final Thread.UncaughtExceptionHandler next;

    private CrashHandler(Context context, Thread.UncaughtExceptionHandler next) {
        this.reportDir = getReportDir(context);
        this.next = next;
    }

    static File getReportDir(Context context) {
        return new File(context.getFilesDir(), "crashes");
    }

    public static void init(Context context) {
        // The application context is used so that this handler, which lasts as long as the
        // process, keeps no activity alive.
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(context.getApplicationContext(), Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            PingInfoCollector.getInstance().markCrash();
            reportDir.mkdirs();
            // One file per crash, named by the current time in milliseconds; closing it in the
            // finally block flushes it.
            PrintStream out = new PrintStream(new FileOutputStream(
                    new File(reportDir, System.currentTimeMillis() + ".txt")), false, "UTF-8");
            try {
                out.println("uid: " + DeviceInfo.getUid());
                out.println("version: " + DeviceInfo.getVersionName());
                out.println("model: " + DeviceInfo.getModel());
                out.println("sdk: " + DeviceInfo.getSdkVersion());
                out.println("thread: " + thread.getName());
                ex.printStackTrace(out);
            } finally {
                out.close();
            }
        } catch (Throwable ignored) {
            // the report is lost, the exception still goes on
        }
        // Runs even when writing the report failed, since the catch above takes every Throwable.
        if (next != null) {
            next.uncaughtException(thread, ex);
        }
    }
}
