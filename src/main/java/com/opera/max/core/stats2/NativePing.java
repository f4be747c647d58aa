/*
 * Collects named counters and values into a JSON object, keeps it in shared preferences, and posts
 * it as a JSON array to a statistics endpoint at most about once a day. record writes into
 * statistics, or into pendingStatistics while a send is in flight. sendPending builds the body
 * through buildPayload and posts it with the shared client. The HTTP callbacks land in onFailure
 * or onSuccess, which fold pending records back into statistics; onSuccess also clears the sent
 * data and stores the ping time. Recorded data only survives a restart if save has run, since the
 * constructor is what reads it back.
 */
package com.opera.max.core.stats2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.web.ConnectivityReceiver;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NativePing extends PingTask {
    private final Handler handler;
    private final Context context;
    /**
     * Current batch to send: keys are event names, and values are integer counters, nested objects
     * of counters, or arrays built by accumulate.
     */
    private JSONObject statistics = new JSONObject();
    /**
     * Receives records while inFlight is set; mergePending folds it into statistics once the send
     * ends.
     */
    private JSONObject pendingStatistics = new JSONObject();
    /**
     * When non-null, buildPayload appends it as a second element of the body array.
     */
    private JSONObject pendingPayload;

    NativePing(Context context, Handler handler, boolean hasPendingRetry) {
        this.handler = handler;
        this.context = context;
        this.hasPendingRetry = hasPendingRetry;
        SharedPreferences prefs = getPrefs();

        try {
            // lastAttemptTime is not loaded here, so after construction it is 0 and the first-ping
            // Wi-Fi exception in sendPending can apply.
            lastPingTime = prefs.getLong("lastping", 0L);
            String rec = prefs.getString("statistic_records_key", "");
            // An empty stored string leaves the fresh empty object in place.
            if (!rec.equals("")) {
                statistics = new JSONObject(rec);
            }
        } catch (JSONException jsonException) {
            // Stored text that fails to parse is dropped, and counting starts empty.
            resetStatistics();
        }
    }

    /**
     * Null or empty names are ignored. With isEvent true, recordValue merges the value so repeated
     * counters add up; with false, accumulateValue appends it so repeats become an array.
     */
    final synchronized void record(String eventName, Object data, boolean isEvent) {
        if (!TextUtils.isEmpty(eventName)) {
            if (isEvent) {
                recordValue(eventName, data);
            } else {
                accumulateValue(eventName, data);
            }
        }
    }

    @Override
    final synchronized void sendPending() {
        long currDay;
        boolean okToSend = false;
        if (!inFlight) {
            // failures counts consecutive failed sends. Once it reaches the configured limit
            // (default 5), nothing goes out until onSuccess or the scheduler's hourly
            // resetFailuresIfIdle clears it.
            okToSend = failures < SdkConfig.getRetryTimes();
            if (okToSend) {
                // Each division gives whole days since the epoch in UTC. lastAttemptTime stays 0
                // until the first success in this process, so lastPingDay is 0 until then.
                long lastPingDay = lastAttemptTime / DateUtils.DAY_IN_MILLIS;
                currDay = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS;
                long lastDay = lastPingTime / DateUtils.DAY_IN_MILLIS;

                // At most one ping a day, unless none has gone out yet and Wi-Fi is up
                okToSend = lastDay != currDay ||
                        (lastPingDay == 0 && ConnectivityReceiver.getInstance().isWifi());
            }
            // checkNetworkAvailable also stores the offline flag that
            // PingScheduler.onNetworkChanged uses to retry when connectivity returns.
            if (okToSend && checkNetworkAvailable()) {
                // Set before the body is built so records arriving during the send go to
                // pendingStatistics and not into the batch being sent.
                inFlight = true;
                try {
                    StringEntity data;
                    buildPayload();
                    // An empty body means there is nothing to send, so the else branch clears
                    // inFlight without counting a failure.
                    if (!TextUtils.isEmpty(getUrl())) {
                        data = new StringEntity(getUrl(), "UTF-8");
                        // The anonymous handler sends its no-argument callback to onFailure and
                        // its status-and-response callback to onSuccess; both paths clear
                        // inFlight.
                        client.post(context, getEndpoint(), data, "application/json",
                                new com.b.a.a.m("UTF-8") {
                                    @Override
                                    public final void g() {
                                        NativePing.this.onFailure();
                                    }

                                    @Override
                                    public final void a(int statusCode, String response) {
                                        NativePing.this.onSuccess(null);
                                    }
                                });
                    } else {
                        inFlight = false;
                    }
                } catch (java.nio.charset.UnsupportedCharsetException encodingException) {
                    // A charset failure counts as a failed attempt, which clears inFlight and
                    // schedules a backoff retry.
                    onFailure();
                }
            }
        }

    }

    /**
     * Only a non-empty batch produces a body. uid and app_key are written into statistics itself,
     * so they stay there, and in what save stores, until the next reset. Example body:
     * [{"open":2,"uid":...,"app_key":...}].
     */
    private synchronized void buildPayload() {
        if (statistics.length() > 0) {
            try {
                JSONArray array = new JSONArray();
                if (!statistics.has("uid")) {
                    statistics.put("uid", DeviceInfo.getUid());
                }
                if (!statistics.has("app_key")) {
                    statistics.put("app_key", Statistics.getAppKey());
                }
                array.put(statistics);
                if (pendingPayload != null) {
                    array.put(pendingPayload);
                }
                url = array.toString();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Stores statistics with the pending records merged into a copy, so the in-memory split is
     * kept but nothing recorded during a send is lost on restart. If the merge fails, the
     * previously stored records are left unchanged; lastping is written either way.
     */
    final synchronized void save() {
        SharedPreferences.Editor editor = getPrefs().edit();
        JSONObject merged = mergeObjects(pendingStatistics, statistics);
        if (merged != null) {
            editor.putString("statistic_records_key", merged.toString());
        }
        editor.putLong("lastping", lastPingTime);
        editor.apply();
    }

    @Override
    final String getEndpoint() {
        return "https://startup.vendor.example/tlj/statistics.php";
    }

    @Override
    final synchronized void onFailure() {
        super.onFailure();
        pendingPayload = null;
        // The unsent batch is kept and pending records are merged into it, so the next attempt
        // carries both.
        mergePending();

        // The delay is computed after the base class has incremented failures, so the first
        // failure waits 2 seconds and the second 4. Retries stop in sendPending once failures
        // reaches the retry limit.
        if (hasPendingRetry) {
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    sendPending();
                }
            }, getBackoffDelay());
        }
    }

    @Override
    final synchronized void onSuccess(String response) {
        super.onSuccess(response);
        pendingPayload = null;
        // The sent batch is dropped before the pending records are merged, so only data recorded
        // during the send carries over.
        resetStatistics();
        mergePending();
        // save then stores lastPingTime, so the once-a-day limit holds across restarts.
        lastAttemptTime = lastPingTime = System.currentTimeMillis();
        save();
    }

    /**
     * Pending values are merged into a copy of statistics. If that merge fails, both sets are
     * dropped and counting restarts empty.
     */
    private synchronized void mergePending() {
        if (pendingStatistics.length() > 0) {
            JSONObject merged = mergeObjects(pendingStatistics, statistics);
            statistics = merged != null ? merged : new JSONObject();
            pendingStatistics = new JSONObject();
        }
    }

    /**
     * Normalizes the value before merging. Null or an empty string counts as 1, a string s becomes
     * {s:1}, Integer and JSONObject pass through, and any other type is ignored. Example:
     * onEvent("open") twice gives "open":2, and recording value "news" twice under "tab" gives
     * "tab":{"news":2}.
     */
    private synchronized void recordValue(String eventName, Object data) {
        assert eventName != null;
        try {
            if (data != null && (!(data instanceof String) || !data.equals(""))) {
                if (data instanceof String) {
                    data = new JSONObject().put((String) data, 1);
                } else if (!(data instanceof Integer) && !(data instanceof JSONObject)) {
                    return;
                }
            } else {
                data = 1;
            }

            mergeValue(activeStatistics(), eventName, data);
        } catch (JSONException jsonException) {
        }

    }

    /**
     * JSONObject.accumulate stores the first value as is and turns the entry into an array on a
     * repeat; e.g. 5 then 7 under "size" gives [5,7]. Null and empty strings are skipped.
     */
    private synchronized void accumulateValue(String eventName, Object data) {
        assert eventName != null;

        if (data != null && (!(data instanceof String) || !data.equals(""))) {
            try {
                activeStatistics().accumulate(eventName, data);
            } catch (JSONException jsonException) {
            }
        }
    }

    /**
     * Combines data with any value already stored at key. A stored string is first read as
     * {string:1}. Two integers are added (3 and 2 give 5), two objects are merged key by key, and
     * two arrays are concatenated. Any other pairing keeps the existing value, drops data, and
     * trips the assertion when assertions are on.
     */
    private synchronized void mergeValue(JSONObject target, String key, Object data) {
        try {
            Object existing = target.opt(key);
            if (existing != null) {
                if (existing instanceof String) {
                    existing = new JSONObject().put((String) existing, 1);
                }
                if ((existing instanceof Integer) && (data instanceof Integer)) {
                    data = (int) existing + (int) data;
                } else if ((existing instanceof JSONObject) && (data instanceof JSONObject)) {
                    // data's keys are merged into a copy of existing, so nested counters add up
                    // recursively.
                    data = mergeObjects((JSONObject) data, (JSONObject) existing);
                } else if ((existing instanceof JSONArray) && (data instanceof JSONArray)) {
                    // mergeArrays copies its second argument and appends the first, so the new
                    // elements come first, then the existing ones.
                    data = mergeArrays((JSONArray) existing, (JSONArray) data);
                } else {
                    assert false;
                    return;
                }
            }

            // A failed nested merge yields null, which leaves the existing value in place.
            if (data != null) {
                target.put(key, data);
            }
        } catch (JSONException jsonException) {
        }
    }

    /**
     * Copies destination through its JSON text so neither input is modified, then appends source's
     * elements; returns null if any step throws. Example: source [3] and destination [1,2] give
     * [1,2,3].
     */
    private static JSONArray mergeArrays(JSONArray source, JSONArray destination) {
        JSONArray merged = null;

        try {
            merged = new JSONArray(destination.toString());
            int len = source.length();
            for (int i = 0; i < len; ++i) {
                merged.put(source.get(i));
            }
        } catch (JSONException jsonException) {
            merged = null;
        }

        return merged;
    }

    /**
     * Copies destination, then merges in each source entry, first turning string values into
     * {string:1} counters. Example: source {"a":1,"b":"x"} into destination {"a":2} gives
     * {"a":3,"b":{"x":1}}. Returns null on JSON errors, which callers treat as a failed merge.
     */
    private JSONObject mergeObjects(JSONObject source, JSONObject destination) {
        JSONObject merged = null;

        try {
            merged = new JSONObject(destination.toString());
            Iterator<String> keys = source.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                Object value = source.get(key);
                if (value instanceof String) {
                    value = new JSONObject().put((String) value, 1);
                }
                mergeValue(merged, key, value);
            }
        } catch (JSONException jsonException) {
            merged = null;
        }

        return merged;
    }

    private SharedPreferences getPrefs() {
        // This one private file holds both the stored records and the last ping time.
        return context.getSharedPreferences("native_backend_ping", Context.MODE_PRIVATE);
    }

    // While a ping is in flight, new events go to the pending set
    private synchronized JSONObject activeStatistics() {
        return inFlight ? pendingStatistics : statistics;
    }

    private synchronized void resetStatistics() {
        statistics = new JSONObject();
    }
}
