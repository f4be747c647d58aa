/*
 * Checks the analytics SDK's upload end to end against an in-process HttpServer on a free loopback
 * port. The handler gunzips each request body and queues it. SdkConfig.uploadUrl is pointed at the
 * server before init, two events are sent, and the main looper moves forward in tenths of
 * sessionTimeout until a body arrives. The body must carry the app key as device token and both
 * events in order, and the cache file alifenxi_predata must then be gone.
 */
package com.talrezo.analytics.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /** Two events make a batch in the cache file; the periodic flush uploads it gzipped and deletes the file once the server took it. */
    @Test
    public void batchedEventsAreUploadedByTheFlushAndTheCacheFileIsDeleted() throws Exception {
        final LinkedBlockingQueue<String> bodies = new LinkedBlockingQueue<String>();
        // Port 0 lets the system pick a free port, which is read back below for the upload URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = new GZIPInputStream(exchange.getRequestBody());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            bodies.add(body.toString("UTF-8"));
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // Set before init and before any event, so no upload goes to another address.
            SdkConfig.uploadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/mobileTrackCompress/";
            Application app = RuntimeEnvironment.getApplication();
            AnalyticsApi.init(app, "");
            AnalyticsApi.setAppKey("key");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("page", "store");
            Analytics.sendEvent("opened", params);
            Analytics.sendEvent("closed", null);

            String body = null;
            // Up to 100 rounds, each moving simulated time by a tenth of sessionTimeout and
            // waiting 100 ms real for a body, cover ten simulated flush periods in all.
            for (int i = 0; i < 100 && body == null; i++) {
                // The flush repeats every sessionTimeout of the simulated clock.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SdkConfig.sessionTimeout / 10));
                body = bodies.poll(100, TimeUnit.MILLISECONDS);
            }
            assertNotNull(body);
            JSONObject upload = new JSONObject(body);
            assertEquals("key", upload.getJSONObject("device").getString("token"));
            JSONArray events = upload.getJSONArray("events");
            assertEquals(2, events.length());
            assertEquals("opened", events.getJSONObject(0).getString("event"));
            assertEquals("store", events.getJSONObject(0).getJSONObject("property").getString("page"));
            assertEquals("closed", events.getJSONObject(1).getString("event"));
            // Deletion follows the server's reply, so the loop waits for it: up to 50 × 100 ms,
            // five seconds.
            for (int i = 0; i < 50 && app.getFileStreamPath("alifenxi_predata").exists(); i++) {
                Thread.sleep(100);
            }
            assertFalse(app.getFileStreamPath("alifenxi_predata").exists());
        } finally {
            // Stops the server at once, even when an assertion failed.
            server.stop(0);
        }
    }
}
