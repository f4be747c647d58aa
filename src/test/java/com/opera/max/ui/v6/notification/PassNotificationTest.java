/*
 * Two Robolectric tests of pass notifications, run against the local server replacement that is
 * started once for the class. The first test calls PassScreens.cmccSim, sets a subscriber, starts
 * BoostUIService, owns pass "201" and checks that nothing is posted yet. It then moves the main
 * looper eight simulated days and polls until notification 17 appears; tapping that notification
 * must start DrarinoStartActivity wrapping a PassDetailActivity intent. The second test checks the
 * permanent notification's title and text against string resources.
 */
package com.opera.max.ui.v6.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.opera.max.BoostUIService;
import com.opera.max.R;
import com.opera.max.core.UserSettings;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PassManager;
import com.opera.max.ui.drarino.DrarinoStartActivity;
import com.opera.max.ui.pass.PassDetailActivity;
import com.opera.max.ui.pass.PassScreens;
import com.opera.max.ui.pass.PassUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

/**
 * J24: a pass just bought raises no expiry notification; once the clock moves past its end, its expiry is notified,
 * and a tap opens the pass's detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PassNotificationTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Not imported, so the class is named by its package, server.LocalServer.
        server.LocalServer.start();
    }

    @Test
    public void aBoughtPassIsNotifiedWhenItExpiresAndATapOpensItsDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With auto-schedule on, alarms set through AlarmManager fire when the simulated clock
        // passes them, so idling the looper later can raise the expiry.
        ShadowAlarmManager.setAutoSchedule(true);
        PassScreens.cmccSim();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator code equals the first five digits of the subscriber id, 46001, so both
        // values describe the same network.
        shadowOf(telephony).setSubscriberId("460011234567890");
        shadowOf(telephony).setSimOperator("46001");
        UserSettings.getInstance().putBool("RUN_SILENTLY", false);
        // A screen came up: the UI service runs, and with it the notifications.
        Robolectric.buildService(BoostUIService.class).create();
        PassScreens.ownPass("201");
        Pass pass = PassManager.getInstance().getActivePassesChannel().getPass("201");
        // Checked first, so the missing notifications below can't come from a pass already near
        // its end.
        assertFalse(PassUtils.isExpiringSoon(pass));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PassScreens.update();
        // Neither the notice tagged "social" with id 4 nor id 17 may be posted before time moves.
        assertNull(shadowOf(manager).getNotification("social", 4));
        assertNull(shadowOf(manager).getNotification(17));

        // The 7-day pass ends: its expiry notification posts, with the pass's icon.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofDays(8));
        // Up to 200 rounds of 20 ms real sleep and 50 ms simulated time, which is about 4 s real
        // and 10 s simulated, give background work time to post id 17.
        Notification shown = null;
        for (int i = 0; i < 200 && shown == null; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            shown = shadowOf(manager).getNotification(17);
        }
        assertNotNull(shown);

        // Drains the activities already started, so the next one read is the one that the tap
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the expiry dialog that the notice opened
        }
        shown.contentIntent.send();
        // Idling after send lets posted work run before the started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DrarinoStartActivity.class.getName(), started.getComponent().getClassName());
        // The detail screen arrives wrapped as the ACTIVITY_INTENT extra of DrarinoStartActivity's
        // intent.
        Intent detail = started.getParcelableExtra("ACTIVITY_INTENT");
        assertEquals(PassDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("social", detail.getStringExtra("pass_id"));
    }

    @Test
    public void permanentNotificationShowsItsTitleAndText() {
        Application app = RuntimeEnvironment.getApplication();
        BoostUIService service = Robolectric.buildService(BoostUIService.class).create().get();
        new PermanentNotification(service).updateNotification();
        // The title and text are read from the service's last foreground notification, so the test
        // relies on updateNotification posting through startForeground.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.v6_pass_notify_limit), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.v6_pass_notify_trafficlimit), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
