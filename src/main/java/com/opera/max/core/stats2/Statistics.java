/*
 * Static entry point for recording statistics. init creates a main-thread handler and the
 * PingScheduler, registers the scheduler for network changes and starts the hourly send loop. The
 * other methods post their work to that handler, so events and saves run on the main thread in the
 * order they were posted. Calls made before init are dropped, and only trip an assertion when
 * assertions are enabled.
 */
package com.opera.max.core.stats2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.opera.max.core.web.ConnectivityReceiver;

import org.json.JSONObject;

public class Statistics {
    private static final String tag = Statistics.class.getSimpleName();
    static PingScheduler scheduler;
    private static Handler handler;
    private static String appKey;

    /**
     * Only the first call has effect; later calls keep the first key and scheduler. Must be called
     * on the main thread.
     */
    public static void init(Context context, String key) {
        if (handler == null) {
            appKey = key;
            assert Looper.myLooper() == Looper.getMainLooper();
            handler = new Handler(Looper.getMainLooper());
            scheduler = new PingScheduler(context, handler);
            ConnectivityReceiver.getInstance().addListener(scheduler);
            scheduler.scheduleNext();
        }
    }

    public static void checkInitialized() {
        assert handler != null;
        if (handler == null) {
            return;
        }
    }

    /**
     * Posting, not saving directly, keeps the save after any events already posted.
     */
    public static void flush() {
        assert handler != null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (scheduler != null) {
                        scheduler.nativePing.save();
                    }
                }
            });
        }
    }

    public static void onEvent(String eventName) {
        postEvent(eventName, null);
    }

    public static void recordEvent(String eventName, JSONObject data) {
        postEvent(eventName, data);
    }

    /**
     * Every event passes through record with isEvent true, so repeated names add up as counters
     * rather than forming arrays.
     */
    private static void postEvent(final String eventName, final Object data) {
        assert handler != null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (scheduler != null) {
                        scheduler.nativePing.record(eventName, data, true);
                    }
                }
            });
        }
    }

    /**
     * NativePing.buildPayload adds this to each ping body when it is not already present.
     */
    public static String getAppKey() {
        return appKey;
    }
}
