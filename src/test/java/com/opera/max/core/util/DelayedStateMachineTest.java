/*
 * Checks DelayedStateMachine's timing against Robolectric's paused main looper, which moves only
 * when the test idles it. A start is reported only after 500 ms of looper time. A stop followed at
 * once by a start reports nothing. A stop that is left alone is reported later.
 */
package com.opera.max.core.util;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DelayedStateMachineTest {
    @Test
    public void startReportsAfterDelayAndQuickStopCancels() {
        final StringBuilder seen = new StringBuilder();
        DelayedStateMachine machine = new DelayedStateMachine();
        machine.setListener(new StateListener() {
            @Override public void onStarted() { seen.append("started;"); }
            @Override public void onStopped() { seen.append("stopped;"); }
        });
        machine.start();
        // 499 ms is one short of the delay, so nothing is reported yet; the next 1 ms crosses it
        // and the start appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals("", seen.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("started;", seen.toString());
        // Stop and then start again at once: after a full second neither a stop nor a second start
        // has been reported.
        machine.stop();
        machine.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("started;", seen.toString());
        // A stop that no start follows is reported within a second.
        machine.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("started;stopped;", seen.toString());
    }
}
