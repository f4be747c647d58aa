/*
 * Drives the pass purchase screen from a plain caller activity through to its result. start must
 * launch the screen for a result, with the given request code. The launched intent then builds the
 * screen, an Alipay answer of status 8000 is preset, and a click on the first pay option starts
 * payment. The main looper runs until the screen holds a result and OrderManager no longer keeps
 * the order. Back must then finish with result code 1001, a non-empty trade_no and pay type
 * alipay.
 */
package com.opera.max.ui.v6.passsell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.opera.max.R;
import com.alipay.sdk.app.PayTask;
import com.opera.max.core.purchase.OrderManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.LocalServer;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * J4: buying a pass polls its order to the unpaid end and hands that result back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class PassSellMainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void polledOrderEndsUnpaidAndReturnsToCaller() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PassInfo info = new PassInfo();
        info.passId = "101";
        info.name = "Video pass 1 day";
        info.price = 3.0;
        info.marketPrice = 5.0;
        info.desc = "Unlimited video for one day";
        // 7 is the request code, which must come back on the started intent.
        PassSellMainActivity.start(caller, info, 7);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);

        // Alipay answers "processing": the screen then polls the order, which the replacement leaves unpaid.
        PayTask.setAnswer("resultStatus={8000};memo={};result={}");
        // The answer is set before the screen is built and clicked, so the payment call gets it.
        PassSellMainActivity activity = Robolectric.buildActivity(PassSellMainActivity.class, started.intent).setup().get();
        ListView options = activity.findViewById(R.id.payoptions_listview);
        options.getAdapter().getView(0, null, options).performClick();

        // Polled until the screen gives up on the order: the replacement never pays it.
        long end = System.currentTimeMillis() + 60000;
        // Waits for both a result on the screen and the order gone from OrderManager under the pay
        // task's hash code. Each round idles 500 ms simulated and sleeps 20 ms real, within a 60 s
        // real limit.
        while (activity.result == null || OrderManager.getInstance(activity.payTask.hashCode()) != null) {
            if (System.currentTimeMillis() > end) fail("order never settled");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The result set during polling is read only after back has finished the screen.
        assertEquals(1001, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertFalse(data.getStringExtra("trade_no").isEmpty());
        assertEquals("alipay", data.getStringExtra("pay_type"));
    }
}
