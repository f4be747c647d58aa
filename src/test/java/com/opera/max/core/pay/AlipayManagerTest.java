/*
 * Drives AlipayManager through PayTask, whose answer the test sets, and checks which AlipayStatus
 * reaches the listener. The default unpaid answer ends as CANCELED, and a success answer with a
 * bad signature ends as FAILED. The pay helper waits for the single callback by running the main
 * looper.
 */
package com.opera.max.core.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlipayManagerTest {
    /**
     * Puts the unpaid answer back after each test, since setAnswer is static and would otherwise
     * carry into later tests.
     */
    @After
    public void unpaidAgain() {
        PayTask.setAnswer(PayTask.UNPAID);
    }

    /** The payment service answers unpaid; an answer that claims success but carries no valid signature is a failure. */
    @Test
    public void unpaidIsCancelledAndAnUnsignedSuccessFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayOrder order = new PayOrder();
        order.orderNo = "42";
        order.orderInfo = "out_trade_no=\"42\"";

        assertEquals(AlipayStatus.CANCELED, pay(activity, order));

        PayTask.setAnswer("resultStatus={9000};memo={};result={out_trade_no=\"42\"&success=\"true\"&sign_type=\"RSA\"&sign=\"AAAA\"}");
        assertEquals(AlipayStatus.FAILED, pay(activity, order));
    }

    private static AlipayStatus pay(Activity activity, PayOrder order) throws InterruptedException {
        final List<AlipayStatus> results = new ArrayList<AlipayStatus>();
        AlipayManager manager = new AlipayManager(activity);
        manager.setListener(new AlipayCallback() {
            @Override
            public void onResult(AlipayStatus status, String message) {
                results.add(status);
            }
        });
        manager.pay(order);
        // Polls at most 100 times at 20 ms each, about two seconds in all, idling the main looper
        // every round so a result posted to it reaches the listener.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each payment must call back exactly once, so a second call fails here.
        assertEquals(1, results.size());
        return results.get(0);
    }
}
