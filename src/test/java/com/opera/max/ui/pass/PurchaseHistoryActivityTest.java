/*
 * Stores one purchase through StatusManager, opens the purchase history screen and checks that the
 * row is there straight after setup, with the empty text hidden. It then sends a synthetic pull
 * gesture of raw touch events and drives the main looper until the refresh ends, checking the row
 * count again. Finally it marks the same order id as owned through PassScreens, renders the last
 * row and checks its status text and its start and end dates in yyyy/MM/dd form.
 */
package com.opera.max.ui.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.update.PendingOrder;
import com.opera.max.core.update.StatusManager;
import com.opera.max.ui.pulltorefresh.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * J6: the purchase history fills from the stored purchases at once, and a pull refreshes it from the server; a paid
 * order shows as done, with its dates.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        server.LocalServer.start();
    }

    @Test
    public void fillsFromTheStoredPurchasesAndRefreshesOnAPull() throws Exception {
        long now = System.currentTimeMillis();
        // The pass ends one day after now: 86400000 ms is 24 × 60 × 60 × 1000, the same offset the
        // end-date assertion uses.
        StatusManager.getInstance().addPurchase(PendingOrder.create("101", "T-1", "Video pass 1 day", "Unlimited video",
                "CMCC", 3.0, "alipay", now, now + 86400000L));
        DrarinoPassPurchaseHistoryActivity activity = Robolectric.buildActivity(DrarinoPassPurchaseHistoryActivity.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.purchase_history_list);
        // One row right after setup, before any server answer can have been handled, shows the
        // list is filled from the stored purchase.
        assertEquals(1, list.getRefreshableView().getAdapter().getCount());
        // the empty view hides with its text while the list holds orders
        assertFalse(activity.findViewById(R.id.purchase_history_empty_textview).isShown());

        long t = SystemClock.uptimeMillis();
        // Down at y 10, then moves to y 500 and 1000, far past any touch slop, so lifting the
        // finger should leave the list refreshing.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, 10, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3, MotionEvent.ACTION_UP, 10, 1000, 0));
        assertTrue(list.isRefreshing());
        // At most 200 rounds of a 20 ms sleep, letting background work answer, plus 100 ms of
        // looper time to run its callbacks; if the refresh never ends, the loop stops and the
        // assertFalse below fails.
        for (int i = 0; i < 200 && list.isRefreshing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(list.isRefreshing());
        // Still exactly one row after the server answer, so the refresh does not add a second copy
        // of order 101.
        assertEquals(1, list.getRefreshableView().getAdapter().getCount());

        // A 1-day pass bought and paid (the server activates it): its order shows, done, with its dates.
        PassScreens.cmccSim();
        // Uses the id of the stored order, so the row checked below belongs to that purchase.
        PassScreens.ownPass("101");
        shadowOf(Looper.getMainLooper()).idle();
        // A null convertView makes the adapter build a fresh row that reflects the state after
        // ownPass.
        View row = activity.adapter.getView(activity.adapter.getCount() - 1, null, list.getRefreshableView());
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        assertEquals(activity.getString(R.string.pss_status_success), ((TextView) row.findViewById(R.id.pass_status)).getText().toString());
        assertEquals(day.format(new Date()), ((TextView) row.findViewById(R.id.pss_pass_start_date)).getText().toString());
        // The expected end date is today plus the same 86400000 ms day used when the purchase was
        // stored.
        assertEquals(day.format(new Date(System.currentTimeMillis() + 86400000L)),
                ((TextView) row.findViewById(R.id.pss_pass_end_date)).getText().toString());
    }
}
