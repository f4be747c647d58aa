/*
 * Two checks on app singletons that react to system events. The first waits for
 * ServerTimeManager's first sync, fires the scheduled alarm that asks for a server time update,
 * and expects the listener to run. It also expects the server time to land within two seconds of
 * the local clock. The second sends screen off, off, then on broadcasts and expects the monitor to
 * end in SCREEN_ON after two state reports. Before each test the monitor singleton is cleared by
 * reflection, so getInstance builds one on this test's application.
 */
package com.opera.max.core.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.opera.max.core.web.ServerTimeManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import server.LocalServerRule;

/** J25: the screen off and on broadcasts reach the screen listeners; the server time alarm syncs the server time. */
@RunWith(RobolectricTestRunner.class)
public class ScreenMonitorTest {
    @ClassRule
    public static LocalServerRule server = new LocalServerRule();

    /**
     * The app start makes the monitor, which outlives a test in Robolectric's class loader; each
     * test starts with a monitor on its own application.
     */
    @Before
    public void newMonitor() throws Exception {
        Field instance = ScreenMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object is null. Setting it to null makes the next
        // getInstance create a new monitor.
        instance.set(null, null);
    }

    @Test
    public void dailyServerTimeAlarmPingsAndTakesTheServersTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerTimeManager manager = ServerTimeManager.getInstance(app);
        assertTrue(LocalServerRule.await(manager::isCertain));
        final AtomicBoolean synced = new AtomicBoolean();
        manager.addListener(() -> synced.set(true));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only alarms whose saved intent carries the update-request extra are fired, so other
        // alarms the app has scheduled stay untouched.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().hasExtra(ServerTimeManager.ServerTimeAlarmReceiver.EXTRA_UPDATE_REQUEST)) {
                alarms.fireAlarm(alarm);
            }
        }
        assertTrue(LocalServerRule.await(synced::get));
        // 2000 is the allowed gap in milliseconds between the server time and the local clock.
        assertEquals(System.currentTimeMillis(), manager.getServerTime(), 2000);
    }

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
        // Added twice on purpose: the count of two below shows the listener is called once per
        // change, not once per registration.
        monitor.addListener(listener);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ScreenState.SCREEN_ON, monitor.getState());
        // Two reports, off then on: the repeated SCREEN_OFF broadcast produces no second report.
        assertEquals(2, states.size());
        assertEquals(ScreenState.SCREEN_OFF, states.get(0));
    }
}
