package com.opera.max.ui.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import com.drarino.pass.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J12: the feedback page opens on the feedback server with the device info bridge, and marks the replies read. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Test
    public void opensTheFeedbackPageWithTheDeviceBridge() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.pass_feedback_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://feedback.example/feedback/pass/"));
        FeedbackJsInterface bridge = (FeedbackJsInterface) shadowOf(web).getJavascriptInterface("feedback");
        assertTrue(new JSONObject(bridge.getDeviceInfo()).has("uid"));

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("action_feedback_read", sent.get(sent.size() - 1).getAction());
        // it runs in the process that BoostApplication checks for
        assertEquals(activity.getPackageName() + ":feedback", activity.getPackageManager()
                .getActivityInfo(new ComponentName(activity, FeedbackActivity.class), 0).processName);
    }
}
