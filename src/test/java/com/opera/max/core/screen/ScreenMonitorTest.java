package com.opera.max.core.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J25: the screen off and on broadcasts reach the screen listeners. */
@RunWith(RobolectricTestRunner.class)
public class ScreenMonitorTest {
    @Test
    public void screenBroadcastsReachTheListenersOncePerChange() {
        Application app = RuntimeEnvironment.getApplication();
        final List<ScreenState> states = new ArrayList<ScreenState>();
        ScreenListener listener = new ScreenListener() {
            @Override
            public void onScreenStateChanged(ScreenState state) {
                states.add(state);
            }
        };
        ScreenMonitor monitor = ScreenMonitor.getInstance(app);
        monitor.addListener(listener);
        monitor.addListener(listener);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ScreenState.SCREEN_ON, monitor.getState());
        assertEquals(2, states.size());
        assertEquals(ScreenState.SCREEN_OFF, states.get(0));
    }
}
