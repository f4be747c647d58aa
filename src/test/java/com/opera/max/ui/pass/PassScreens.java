package com.opera.max.ui.pass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.opera.max.core.purchase.OrderInfo;
import com.opera.max.core.purchase.OrderListener;
import com.opera.max.core.purchase.OrderManager;
import com.opera.max.core.purchase.PurchaseRequest2;
import com.opera.max.core.update.BatchBuilder;
import com.opera.max.core.update.BatchCallback;
import com.opera.max.core.update.StatusManager;
import com.opera.max.core.update.UpdateResults;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Test support for the pass screens: a CMCC SIM, and waiting for the local server's answers. */
public final class PassScreens {
    private PassScreens() {
    }

    /** The device holds a China Mobile SIM, so the store serves that operator's passes. */
    public static void cmccSim() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("460001234567890");
        shadowOf(telephony).setSimOperator("46000");
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }

    /**
     * Orders the pass through the app's order manager; the local server leaves it unpaid until this
     * test pays it. Then the purchased and active passes are fetched again.
     */
    public static void ownPass(String passId) throws Exception {
        final String[] tradeNo = new String[1];
        OrderManager orders = new OrderManager();
        orders.setListener(new OrderListener() {
            @Override
            public void onMessage(String trade) {
                tradeNo[0] = trade;
            }

            @Override
            public void onResult(int result) {
            }

            @Override
            public void onResult(int result, OrderInfo info) {
            }
        });
        PurchaseRequest2 request = new PurchaseRequest2();
        request.passId = passId;
        orders.startPurchase(request);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tradeNo[0] != null;
            }
        });
        server.LocalServer.setPaid(tradeNo[0]);
        // The paid pass shows among the active ones once an update has fetched it.
        for (int i = 0; i < 10 && StatusManager.getInstance().getActiveGroups().isEmpty(); i++) {
            update();
        }
    }

    /** Fetches the store, the purchased and the active passes, and waits for the answers. */
    public static void update() throws Exception {
        final boolean[] done = new boolean[1];
        StatusManager.getInstance().request(new BatchBuilder(new BatchCallback() {
            @Override
            public void onComplete(UpdateResults results) {
                done[0] = true;
            }
        }).requireStore().requireActive().requirePurchase().build());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }
}
