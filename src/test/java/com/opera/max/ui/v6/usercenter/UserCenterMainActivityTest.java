/*
 * Tests of the sign-in and register screens against the local server replacement, with the account
 * signed out before each test. The sign-in test checks the form layout, fills phone and password,
 * clicks, and polls until a started activity appears; that activity must be the passes list, with
 * loading hidden. Register needs a phone, a password and an SMS code before its button enables,
 * and its send-code view must count down and disable. A phone without a password leaves the button
 * disabled, and a click then changes nothing.
 */
package com.opera.max.ui.v6.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.account.AccountManager;
import com.opera.max.ui.pass.DrarinoMyPassesActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.LocalServer;

import java.time.Duration;

/**
 * J15: login through the sign-in stand-in, and a missing field refused.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterMainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void loginWithStandInOpensMyPasses() {
        UserCenterMainActivity activity = Robolectric.buildActivity(UserCenterMainActivity.class).setup().get();
        // a sign-in form: the phone (with its hint) above the password, no code to send
        EditText phone = activity.findViewById(R.id.phone);
        assertEquals(activity.getString(R.string.v6_usercenter_phone), phone.getHint().toString());
        // In window coordinates, index 1 is y, so a smaller y puts the phone field above the
        // password field.
        int[] phoneAt = new int[2], passwordAt = new int[2];
        phone.getLocationInWindow(phoneAt);
        activity.findViewById(R.id.password).getLocationInWindow(passwordAt);
        assertTrue(phoneAt[1] < passwordAt[1]);
        // The send-code view is in the layout but must stay hidden on sign-in.
        assertFalse(activity.findViewById(R.id.sendsms).isShown());
        ((EditText) activity.findViewById(R.id.phone)).setText("13800138000");
        ((EditText) activity.findViewById(R.id.password)).setText("secret1");
        TextView button = activity.findViewById(R.id.button);
        // On sign-in, phone and password alone are enough to enable the button.
        assertTrue(button.isEnabled());
        button.performClick();
        // Checked right after the click, before the looper has run anything.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());

        // Polls for at most 20 s of real time. Each round idles 100 ms of simulated time so posted
        // replies run, then sleeps 20 ms so background threads progress.
        long end = System.currentTimeMillis() + 20000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) fail("no login result");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        assertEquals(DrarinoMyPassesActivity.class.getName(), next.getComponent().getClassName());
        // Loading must be hidden again once the result has arrived.
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Before
    public void signedOut() {
        // The account singleton outlives a test; each one starts signed out.
        AccountManager.getInstance().logout();
    }

    /**
     * The same polling as sign-in, shared by the register test: it fails after 20 s real time and
     * returns quietly if interrupted.
     */
    static void waitUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    @Test
    public void registerWithSmsCodeOpensMyPasses() {
        UserCenterRegisterActivity activity = Robolectric.buildActivity(UserCenterRegisterActivity.class).setup().get();
        TextView button = activity.findViewById(R.id.button);
        // The button label shows the screen is in register mode.
        assertEquals(activity.getString(R.string.udpw_title_register), button.getText().toString());
        ((EditText) activity.findViewById(R.id.phone)).setText("13800138000");
        ((EditText) activity.findViewById(R.id.password)).setText("secret1");
        // Phone and password don't enable register while the code is still empty.
        assertFalse(button.isEnabled());

        // The code is sent, and the resend button counts down.
        TextView sendsms = activity.findViewById(R.id.sendsms);
        sendsms.performClick();
        String seconds = activity.getString(R.string.sec_after_again);
        // The wait ends once the send-code label has switched to the countdown text, which ends
        // with sec_after_again.
        waitUntil(() -> sendsms.getText().toString().endsWith(seconds));
        assertFalse(sendsms.isEnabled());

        ((EditText) activity.findViewById(R.id.code)).setText("1234");
        assertTrue(button.isEnabled());
        button.performClick();
        // peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(DrarinoMyPassesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingPasswordIsRefused() {
        UserCenterMainActivity activity = Robolectric.buildActivity(UserCenterMainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phone)).setText("13800138000");
        TextView button = activity.findViewById(R.id.button);
        assertFalse(button.isEnabled());
        // The visibility before the click is recorded, not assumed, so the check holds whatever
        // the layout's default is.
        int loading = activity.findViewById(R.id.loading).getVisibility();
        button.performClick();
        // Two simulated seconds give any request the click might have started time to act.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(loading, activity.findViewById(R.id.loading).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
