/*
 * Registers a ResultEventHandler whose listener records the thread it runs on, then posts
 * VpnStartedEvent twice, each time from a new background thread, draining the main looper after
 * each post. It expects exactly one callback, and expects that callback on the main thread.
 */
package com.opera.max.ui.pass.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.opera.max.core.util.EventBus;
import com.opera.max.core.web.VpnStartedEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultEventHandlerTest {
    /** An event posted off the main thread reaches onEventMainThread on the main thread, once: the handler then leaves the bus. */
    @Test
    public void vpnStartedEventFromAnotherThreadRunsTheCallbackOnceOnTheMainThread() throws Exception {
        // Each callback appends its thread, so the list size counts the calls and its entries show
        // where they ran.
        final List<Thread> calls = new ArrayList<Thread>();
        ResultEventHandler handler = new ResultEventHandler();
        handler.listener = new ActionCallback() {
            @Override
            public void onAction() {
                calls.add(Thread.currentThread());
            }
        };
        EventBus.register(handler);

        for (int i = 0; i < 2; i++) {
            Thread poster = new Thread(new Runnable() {
                @Override
                public void run() {
                    EventBus.post(new VpnStartedEvent());
                }
            });
            poster.start();
            // join ensures the post has happened before idle drains the main looper; without it
            // the delivery could be queued after the drain and be missed.
            poster.join();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Two posts but one call: the event posted after the first delivery does not reach the
        // listener.
        assertEquals(1, calls.size());
        assertEquals(Looper.getMainLooper().getThread(), calls.get(0));
    }
}
