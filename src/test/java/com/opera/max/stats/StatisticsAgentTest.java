/*
 * Checks end to end that an analytics event tracked through StatAgentManager is uploaded to the
 * local collector server that the class rule starts. Inside LocalServerRule.await, each attempt
 * tracks two events and advances the main looper's clock. It stops once an upload to the track
 * path contains the event's parameter. The test then parses the first received upload as JSON and
 * checks both the event's property and the device block.
 */
package com.opera.max.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.util.AnalyticsEvent;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import server.LocalServer;
import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class StatisticsAgentTest {
    /**
     * One local server is shared by the whole class, and the uploads it records are read back
     * through LocalServer.received.
     */
    @ClassRule
    public static LocalServerRule server = new LocalServerRule();

    @Test
    public void eventReachesTheCollectorInTheUploadTheSdkSends() throws Exception {
        final HashMap<String, String> params = new HashMap<>();
        params.put("page", "store");
        // Events count once the analytics SDK has started on its own thread; two make a batch, and
        // the flush, every 90 s of the clock, uploads it.
        assertTrue(LocalServerRule.await(() -> {
            StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.UI_PAGE_SHOWED.name(), params);
            StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.UI_PAGE_SHOWED.name(), params);
            // Advancing 100 s of looper time passes the 90 s flush interval, so each attempt gives
            // the pending batch a chance to be uploaded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
            List<String> uploads = LocalServer.received("/mobileTrackCompress/");
            return !uploads.isEmpty() && uploads.toString().contains("\"page\":\"store\"");
        }));
        // The first received upload is parsed as one JSON object that holds an events array and a
        // device object.
        JSONObject upload = new JSONObject(LocalServer.received("/mobileTrackCompress/").get(0));
        assertEquals("store", upload.getJSONArray("events").getJSONObject(0).getJSONObject("property").getString("page"));
        assertEquals("android", upload.getJSONObject("device").getString("os"));
    }
}
