/*
 * Uploads the files CrashHandler leaves in its report directory. An inexact repeating alarm starts
 * the service, which sends each file on a background thread as a plain-text POST, deletes it only
 * after a 2xx reply, and then stops itself.
 */
package com.opera.max.crashhandler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.opera.max.core.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the crash reports CrashHandler kept, each once; a report that fails stays for the next
 * run. An alarm starts the service every few hours.
 */
public class CrashSenderService extends Service {
    static final String REPORT_URL = "https://feedback.example/api/ucr/crash/";

    public static void setupAlarm(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each call, so
        // calling setupAlarm again replaces the alarm instead of adding one.
        PendingIntent intent = PendingIntent.getService(context, 0,
                new Intent(context, CrashSenderService.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME does not wake the device; the first run comes about fifteen minutes
        // after setup, then roughly every half day.
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_HALF_DAY, intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Network calls are not allowed on the main thread, so sending runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendReports(CrashHandler.getReportDir(CrashSenderService.this));
                // Stopping with this start's id keeps the service alive if a later start is still
                // pending.
                stopSelf(startId);
            }
        }, "CrashSender").start();
        return START_NOT_STICKY;
    }

    static void sendReports(File dir) {
        File[] reports = dir.listFiles();
        // listFiles returns null when the directory is missing, as before the first crash, or
        // cannot be read.
        if (reports == null) {
            return;
        }
        for (File report : reports) {
            if (send(report)) {
                report.delete();
            }
        }
    }

    private static boolean send(File report) {
        HttpURLConnection conn = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(report);
            byte[] body = StreamUtils.readBytes(in);
            conn = (HttpURLConnection) new URL(REPORT_URL).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // Integer division keeps the hundreds digit: 204 gives 2 and the file is deleted,
            // while 302 or 500 give 3 or 5 and the file stays for the next run.
            return conn.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            return false;
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.disconnectQuietly(conn);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
