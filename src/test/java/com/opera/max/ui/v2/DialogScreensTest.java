/*
 * Opens DialogActivity and BlockDialogActivity through their static starters, takes the intents
 * those starters recorded on the application shadow, and builds each activity from its intent.
 * Each must finish after its OK button is clicked. A separate test checks that the IPv6 dialog is
 * finishing exactly when Ipv6Manager reports IPv6 not enabled.
 */
package com.opera.max.ui.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.opera.max.R;
import com.opera.max.core.UserSettings;
import com.opera.max.core.web.Ipv6Manager;
import com.opera.max.ui.packagequery.BlockDialogActivity;
import com.opera.max.ui.packagequery.DialogActivity;
import com.opera.max.ui.packagequery.WarningDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J19: the dialog screens open from their intents and close as their code says. */
@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest {
    @Test
    public void hostedDialogsCloseTheirScreenOnTheirButton() {
        Application app = RuntimeEnvironment.getApplication();
        // The app has been opened, so it no longer runs silently and its dialogs may show.
        UserSettings.getInstance().putBool("RUN_SILENTLY", false);
        // The starter only records an intent under Robolectric; next(app) takes it, so the
        // activity is built with the same extras the app sends.
        DialogActivity.startDialog(app, WarningDialog.class);
        assertClosesOnOk(Robolectric.buildActivity(DialogActivity.class, next(app)).setup().get());

        BlockDialogActivity.start(app, WarningDialog.class);
        Intent block = next(app);
        // Checks that the block starter targets BlockDialogActivity and not the plain
        // DialogActivity.
        assertEquals(BlockDialogActivity.class.getName(), block.getComponent().getClassName());
        assertClosesOnOk(Robolectric.buildActivity(BlockDialogActivity.class, block).setup().get());
    }

    @Test
    public void ipv6DialogClosesWhenIpv6IsNotOn() {
        IPv6DialogActivity activity = Robolectric.buildActivity(IPv6DialogActivity.class).setup().get();
        // Holds both ways: the screen must be finishing when IPv6 is off and must stay open when
        // it is on.
        assertEquals(!Ipv6Manager.getInstance(activity).isEnabled(), activity.isFinishing());
    }

    private static Intent next(Application app) {
        // Each call removes and returns the next recorded intent, so consecutive calls see
        // consecutive starts.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertClosesOnOk(Activity activity) {
        // Runs queued main-thread work first, so views added after setup are in place before the
        // OK button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
    }
}
