/*
 * Checks the health of pass slots in the background. Each slot URL is probed with GET, and only a
 * body of "pong" counts as up. If any slot fails, a HEAD probe to a general public site tells
 * apart a down slot (0) from a device without network (-1 stays). A report with device info and
 * resolved slot IPs is posted when forced, or at most once per 24 hours after a slot was found
 * down while the network worked. The filled results always go back to PassSlotChecker on
 * completion unless the task is cancelled.
 */
package com.opera.max.core.update;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.b.a.a.m;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.UserSettings;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.HttpClientProvider;
import com.opera.max.core.util.ProxyUtils;
import com.opera.max.core.util.StreamUtils;
import com.opera.max.core.web.HostResolver;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NetworkDiagnosisTask extends AsyncTask<Void, Void, Void> {

    final PassSlotChecker manager;
    /**
     * Mutated in place: each entry's state and ip are filled in here, and the same list is handed
     * back to the manager.
     */
    private final List<SlotCheck> results;
    private final boolean forceReport;

    NetworkDiagnosisTask(PassSlotChecker manager, List<SlotCheck> results, boolean forceReport) {
        this.manager = manager;
        this.results = results;
        this.forceReport = forceReport;
    }

    /**
     * Returns 1 for HTTP 200 whose body matches expectedString ignoring case, or any 200 when
     * expectedString is empty; every other code, mismatch or exception gives -1.
     */
    private static int probeUrl(String url, String method, String expectedString) {
        HttpURLConnection conn = null;
        InputStream is = null;
        InputStreamReader isr = null;
        try {
            URL urlObj = new URL(url);
            conn = ProxyUtils.openConnection(ApplicationEnvironment.getAppContext(), urlObj);
            // Both connect and read are capped at 20 seconds, so one dead slot can take up to
            // about 40 seconds.
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.setRequestMethod(method);
            conn.setRequestProperty("bpv", "true");
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                if (TextUtils.isEmpty(expectedString)) {
                    return 1;
                }
                is = conn.getInputStream();
                isr = new InputStreamReader(is, "UTF-8");
                String resp = StreamUtils.readText(isr);
                // The whole body must match, so "PONG" passes but a body with extra text does not.
                if (resp != null && expectedString.equalsIgnoreCase(resp)) {
                    return 1;
                }
            }
            return -1;
        } catch (Exception e) {
            // Any failure counts as unreachable
        } finally {
            StreamUtils.disconnectQuietly(conn);
            StreamUtils.closeQuietly(is);
            StreamUtils.closeQuietly(isr);
        }
        return -1;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        boolean hasError = false;
        // Probe every slot
        for (SlotCheck checkConf : results) {
            // Cancellation is checked before each probe and returns without reporting.
            if (isCancelled()) {
                return null;
            }
            checkConf.state = probeUrl(checkConf.url, "GET", "pong");
            if (checkConf.state != 1) {
                hasError = true;
            }
        }
        boolean shouldReport = false;
        if (isCancelled()) {
            return null;
        }
        // If there is any slot down, check whether the general network is reachable
        if (hasError) {
            // Only reachability matters here, so HEAD is used with no body check.
            int state = probeUrl("http://m.baidu.com", "HEAD", null);
            if (state == 1) {
                // The network works, so the failed slots are marked as down
                for (SlotCheck checkConf : results) {
                    if (checkConf.state != 1) {
                        // 0 marks a slot that failed while the network worked; slots stay at -1
                        // when the network probe also failed.
                        checkConf.state = 0;
                    }
                }
                long now = System.currentTimeMillis();
                long lastDiagnoseTime = UserSettings.getInstance().getLong("network_diagnose_last_time");
                // 24 * 3600 * 1000 = 86,400,000 ms; a check 23 hours after the last report does
                // not report again.
                if (now >= lastDiagnoseTime + 24 * 3600 * 1000) {
                    // The timestamp is saved before the post, so a failed post still uses up the
                    // 24-hour window.
                    UserSettings.getInstance().putLong("network_diagnose_last_time", now);
                    shouldReport = true;
                }
            }
        }

        // Report
        if (forceReport || shouldReport) {
            String jsonStr = buildReport();
            StringEntity entity;
            try {
                entity = new StringEntity(jsonStr, "UTF-8");
            } catch (java.nio.charset.UnsupportedCharsetException e) {
                // Won't happen
                return null;
            }

            // The post's callbacks are empty, so its outcome is ignored.
            HttpClientProvider.getInstance().post(ApplicationEnvironment.getAppContext(),
                    "https://feedback.example/api/ucr/feedback/", entity, "application/json",
                    new m() {
                        @Override
                        public final void g() {
                        }

                        @Override
                        public final void a(int statusCode, String errMsg) {
                        }
                    });
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs only if the task was not cancelled; AsyncTask calls onCancelled instead.
        manager.onCheckFinished(results);
    }

    private String buildReport() {
        JSONObject jo = DeviceInfo.buildReportJsonWithImei("1.0");
        JSONArray ja = new JSONArray();
        for (SlotCheck checkConf : results) {
            if (isCancelled()) {
                break;
            }

            // Blocking DNS lookup on this background thread; a malformed URL leaves ip unchanged,
            // but the slot is still added.
            try {
                checkConf.ip = HostResolver.getInstance().resolveSync(
                        new URL(checkConf.url).getHost());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            ja.put(checkConf.toJson());
        }
        try {
            jo.put("name", "network_diagnosis");
            jo.put("slots", ja);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON failure an empty string is returned and posted as the report body.
            return "";
        }
        return jo.toString();
    }
}
