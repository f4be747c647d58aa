/*
 * uploadIfDue, called directly or by the network listener when a connection comes up, leads into
 * startUpload, which claims the single uploading flag and runs a worker thread. The worker reads
 * the range's traffic records from TrafficDatabase, posts them as JSON through send, deletes them
 * if asked, and stores the range end as the last upload time. finish then clears the flag, tells
 * listeners on the main thread and runs at most one queued manual upload.
 */
package com.opera.max.core.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.stats.TrafficDatabase;
import com.opera.max.core.upgrade.OnlineConfigProfileEntity;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.StreamUtils;
import com.opera.max.core.util.TimeRange;
import com.opera.max.core.vpn.OnlineConfigManager;
import com.opera.max.core.web.NetworkListener;
import com.opera.max.core.web.UsageEntry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Uploads the per-app usage records ("DM data") gathered since the last upload, as often as the
 * online configuration allows, one upload at a time.
 */
public final class UploadManager {
    static final String UPLOAD_URL = "https://startup.telemetry.example/tlj/dm";
    private static final String LAST_UPLOAD_KEY = "last_upload_time";

    private static final List<UploadListener> listeners = new CopyOnWriteArrayList<UploadListener>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only under the UploadManager class lock; isUploading is static
     * synchronized, so it uses the same lock.
     */
    private static boolean uploading;
    /**
     * At most one queued manual upload; a newer manual request overwrites an older queued one.
     */
    private static Runnable pendingUpload;

    private static final NetworkListener networkListener = new NetworkListener() {
        @Override
        public void onNetworkChanged(NetworkInfo info) {
            // Null or unconnected network info is ignored; the due check tests connectivity again.
            if (info != null && info.isConnected()) {
                uploadIfDue();
            }
        }
    };

    private static SharedPreferences prefs() {
        return ApplicationEnvironment.getAppContext().getSharedPreferences("upload_manager", Context.MODE_PRIVATE);
    }

    public static NetworkListener getNetworkListener() {
        return networkListener;
    }

    /** The end time of the last successful upload, 0 before the first. */
    public static long getLastUploadTime() {
        return prefs().getLong(LAST_UPLOAD_KEY, 0);
    }

    public static synchronized boolean isUploading() {
        return uploading;
    }

    public static void addListener(UploadListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(UploadListener listener) {
        listeners.remove(listener);
    }

    /** Uploads when enabled, connected and the configured interval has passed since the last upload. */
    public static void uploadIfDue() {
        OnlineConfigProfileEntity config = OnlineConfigManager.getInstance().getConfig();
        long last = getLastUploadTime();
        long now = TimeRange.currentTimeMillis();
        // now < last covers a clock set backwards, which would otherwise block uploads until it
        // caught up. Example: with an interval of 86400000 ms and last at 1000, an upload runs
        // once now reaches 86401000.
        if (config.isDmUploadEnabled() && DeviceInfo.isNetworkConnected()
                && (now - last >= config.getDmUploadInterval() || now < last)) {
            // Automatic and deleting: if another upload is running, this one is dropped, not
            // queued.
            startUpload(last, now, true, true);
        }
    }

    /**
     * Uploads the records from firstTime to lastTime, then deletes them when asked; automatic
     * uploads (not ones a user asked for) are skipped while one runs.
     */
    public static void startUpload(final long firstTime, final long lastTime, final boolean delete, boolean automatic) {
        synchronized (UploadManager.class) {
            // The check and the set happen under one lock, so two callers cannot both start a
            // worker.
            if (uploading) {
                if (!automatic) {
                    // The queued call replays as manual, so if another upload is running by then
                    // it is queued again rather than dropped.
                    pendingUpload = new Runnable() {
                        @Override
                        public void run() {
                            startUpload(firstTime, lastTime, delete, false);
                        }
                    };
                }
                return;
            }
            uploading = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                UsageReport report = null;
                Throwable error = null;
                TrafficDatabase db = new TrafficDatabase(ApplicationEnvironment.getAppContext());
                try {
                    db.init();
                    TimeRange range = TimeRange.between(firstTime, lastTime);
                    List<UsageEntry> items = new ArrayList<UsageEntry>();
                    for (List<UsageEntry> entries : db.queryTrafficRecords(range, null).values()) {
                        items.addAll(entries);
                    }
                    report = new UsageReport(firstTime, lastTime, items);
                    // An empty range sends nothing but still advances the last upload time, so the
                    // next due check counts from lastTime.
                    if (!items.isEmpty()) {
                        send(report);
                        // Records are deleted only after send returned normally; a failed send
                        // throws first and keeps them for a later upload.
                        if (delete) {
                            db.deleteTrafficRecords(range);
                        }
                    }
                    // Reached only when nothing threw, so after a failure uploadIfDue retries from
                    // the same start time.
                    prefs().edit().putLong(LAST_UPLOAD_KEY, lastTime).apply();
                } catch (Throwable t) {
                    error = t;
                } finally {
                    db.close();
                }
                finish(error == null, report, error);
            }
        }, "UploadManager").start();
    }

    private static void send(UsageReport report) throws Exception {
        JSONArray rows = new JSONArray();
        for (UsageEntry entry : report.items) {
            rows.put(new JSONObject().put("start", entry.start).put("end", entry.end)
                    .put("uid", entry.key.getUid()).put("carrier", entry.key.getCarrier().name())
                    .put("received", entry.key.getReceived()).put("sent", entry.key.getSent()));
        }
        JSONObject body = DeviceInfo.buildReportJson("dm").put("items", rows);
        HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Any status other than 200 becomes an exception, so the worker treats it like a
            // network failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("upload refused: " + conn.getResponseCode());
            }
        } finally {
            StreamUtils.disconnectQuietly(conn);
        }
    }

    private static void finish(final boolean success, final UsageReport report, final Throwable error) {
        Runnable next;
        synchronized (UploadManager.class) {
            // Clearing the flag and taking the queued request under one lock means a manual
            // request made now either lands in pendingUpload before this read or finds the flag
            // clear and starts itself.
            uploading = false;
            next = pendingUpload;
            pendingUpload = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (UploadListener listener : listeners) {
                    listener.onUploadComplete(success, report, error);
                }
            }
        });
        if (next != null) {
            // run calls startUpload, which starts its own new thread, so this worker ends soon
            // after.
            next.run();
        }
    }
}
