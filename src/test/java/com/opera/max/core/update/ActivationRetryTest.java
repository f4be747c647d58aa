package com.opera.max.core.update;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.opera.max.ui.pass.PassScreens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;

/** Pass activation against the local server: a failure after a success still gets its retry alarm. */
@RunWith(RobolectricTestRunner.class)
public class ActivationRetryTest {
    @ClassRule
    public static server.LocalServerRule server = new server.LocalServerRule();

    private static ScheduledAlarm retryAlarm() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("com.drarino.pass.activation".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void aRetryAlarmAfterASuccessfulActivationIsDelivered() throws Exception {
        PassScreens.cmccSim();
        PassScreens.ownPass("101");
        final ActivationResult[] results = new ActivationResult[2];
        PassManager.getInstance().getActivePassesChannel().getPass("101").canActivate((id, result) -> results[0] = result);
        PassScreens.waitUntil(() -> results[0] != null);
        assertTrue(results[0].message, results[0].status.isOk());

        // The music pass is not paid: the server refuses it, and a retry alarm is armed.
        StatusManager.getInstance().getItemGroup("music").getFirstAvailable().canActivate((id, result) -> results[1] = result);
        PassScreens.waitUntil(() -> results[1] != null && retryAlarm() != null);
        final ScheduledAlarm first = retryAlarm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, first.triggerAtTime - SystemClock.elapsedRealtime())));
        first.operation.send();
        // The retry reaches the server, is refused again, and arms a later alarm.
        PassScreens.waitUntil(() -> retryAlarm() != null && retryAlarm().triggerAtTime > first.triggerAtTime);
    }
}
