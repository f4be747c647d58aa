package com.opera.max.ui.v6.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.opera.max.core.UserSettings;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PassManager;
import com.opera.max.ui.drarino.DrarinoStartActivity;
import com.opera.max.ui.pass.PassDetailActivity;
import com.opera.max.ui.pass.PassUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J24: a pass near its end raises its notification, and a tap opens the pass's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class PassNotificationTest {
    @BeforeClass
    public static void startServer() throws Exception {
        server.LocalServer.start();
    }

    @Test
    public void aPassNearItsEndIsNotifiedAndATapOpensItsDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.opera.max.ui.pass.PassScreens.cmccSim();
        UserSettings.getInstance().putBool("RUN_SILENTLY", false);
        com.opera.max.ui.pass.PassScreens.update();
        Pass pass = PassManager.getInstance().getAvailablePassesChannel().getPass("101");
        assertTrue(PassUtils.isExpiringSoon(pass));

        PassNotification.showPassNotification(app, pass);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        for (int i = 0; i < 200 && shown == null; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (!shadowOf(manager).getAllNotifications().isEmpty()) {
                shown = shadowOf(manager).getAllNotifications().get(0);
            }
        }
        assertNotNull(shown);

        shown.contentIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DrarinoStartActivity.class.getName(), started.getComponent().getClassName());
        Intent detail = started.getParcelableExtra("ACTIVITY_INTENT");
        assertEquals(PassDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("video", detail.getStringExtra("pass_id"));
    }
}
