/*
 * Exercises PullToRefreshListView inside a bare activity. setUp builds the list and a listener
 * that counts onRefresh calls in refreshes, and pull sends a synthetic drag of a given length. The
 * tests check that only a long enough pull in an enabled mode calls the listener, that no second
 * refresh starts while one runs, and that setRefreshing leaves the listener alone.
 */
package com.opera.max.ui.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
    private PullToRefreshListView list;
    /**
     * JUnit makes a new instance for each test method, so the count starts at 0 in every test.
     */
    private int refreshes;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with no attribute set, so the list starts in its default mode; the second test
        // sets each mode explicitly.
        list = new PullToRefreshListView(activity, null);
        activity.setContentView(list);
        list.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh() {
                refreshes++;
            }
        });
    }

    /**
     * One down at y 10, four moves in quarter steps, then the up. For distance 1000 the moves land
     * on y 260, 510, 760 and 1010, and the up lands on 1010.
     */
    private void pull(float distance) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, 10 + distance * i / 4, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }

    @Test
    public void aLongPullRefreshesAndAShortOneDoesNot() {
        int slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
        // Just past touch slop, so the gesture counts as a drag, yet it is expected to be too
        // short to refresh.
        pull(slop + 2);
        assertEquals(0, refreshes);
        assertFalse(list.isRefreshing());

        pull(1000);
        assertEquals(1, refreshes);
        assertTrue(list.isRefreshing());
        // No second refresh while one runs; completing it lets the next pull refresh again.
        pull(1000);
        assertEquals(1, refreshes);
        list.onRefreshComplete();
        assertFalse(list.isRefreshing());
        pull(1000);
        assertEquals(2, refreshes);
    }

    @Test
    public void disabledListAndProgrammaticRefreshingDoNotCallTheListener() {
        list.setMode(PullMode.DISABLED);
        pull(1000);
        assertEquals(0, refreshes);

        list.setMode(PullMode.PULL_FROM_START);
        // Switched back to an enabled mode before the call, so the zero count comes from the
        // programmatic start and not from a disabled list.
        list.setRefreshing();
        assertTrue(list.isRefreshing());
        assertEquals(0, refreshes);
    }
}
