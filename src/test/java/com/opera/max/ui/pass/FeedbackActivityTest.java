package com.opera.max.ui.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import com.drarino.pass.R;
import com.opera.max.core.util.StreamUtils;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.LocalServer;
import server.LocalServerRule;

/**
 * J12: the feedback page opens on the feedback server with the device info bridge, and marks the replies read;
 * the page is a form that posts the text and the bridge's device info to the server, which keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @ClassRule
    public static LocalServerRule server = new LocalServerRule();

    @Test
    public void opensTheFeedbackPageThatPostsTheTextWithTheDeviceInfo() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.pass_feedback_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://feedback.example/feedback/pass/"));
        FeedbackJsInterface bridge = (FeedbackJsInterface) shadowOf(web).getJavascriptInterface("feedback");
        assertTrue(new JSONObject(bridge.getDeviceInfo()).has("uid"));

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("action_feedback_read", sent.get(sent.size() - 1).getAction());

        // Robolectric's WebView runs no page: fetch it, and post its form as the page would.
        URL page = new URL(shadowOf(web).getLastLoadedUrl());
        HttpURLConnection get = (HttpURLConnection) page.openConnection();
        String html = new String(StreamUtils.readBytes(get.getInputStream()), "UTF-8");
        assertTrue(get.getContentType().startsWith("text/html"));
        assertTrue(html.contains("<textarea name=\"text\"") && html.contains("feedback.getDeviceInfo()"));
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(html);
        assertTrue(action.find());
        HttpURLConnection post = (HttpURLConnection) new URL(page, action.group(1)).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("text=The+pass+did+not+activate&device_info=" + URLEncoder.encode(bridge.getDeviceInfo(), "UTF-8")).getBytes("UTF-8"));
        }
        assertEquals(200, post.getResponseCode());
        List<String> kept = LocalServer.received("/api/ucr/feedback");
        assertTrue(kept.get(kept.size() - 1).startsWith("text=The+pass+did+not+activate&device_info=%7B"));
        // it runs in the process that BoostApplication checks for
        assertEquals(activity.getPackageName() + ":feedback", activity.getPackageManager()
                .getActivityInfo(new ComponentName(activity, FeedbackActivity.class), 0).processName);
    }
}
