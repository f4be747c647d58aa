/*
 * Drives the invite-code page inside a running DrarinoStartActivity, against a local server
 * started once for the class. The test enters a code and clicks submit. It then alternates real
 * sleeps with main-looper time until the button is enabled again, and finally checks the bold text
 * the page shows.
 */
package com.opera.max.ui.drarino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.opera.max.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** J2: the invite-code page sends the code to the invite server, which refuses a wrong one; the page says so and lets the user try again. */
@RunWith(RobolectricTestRunner.class)
public class DrarinoVerificationPageTest {
    @BeforeClass
    public static void startServer() throws Exception {
        server.LocalServer.start();
    }

    @Test
    public void aWrongInviteCodeIsRefused() throws Exception {
        // The page is inflated with the started activity as its context, so it picks up that
        // activity's resources, and it has no parent view.
        DrarinoStartActivity start = Robolectric.buildActivity(DrarinoStartActivity.class).setup().get();
        DrarinoVerificationPage page = (DrarinoVerificationPage) LayoutInflater.from(start)
                .inflate(R.layout.drarino_verification_page, null);
        ((EditText) page.findViewById(R.id.verification_code_input)).setText("WRONG-CODE");
        Button submit = (Button) page.findViewById(R.id.verification_button);
        submit.performClick();
        // Polls for at most 200 rounds, about 4 s of real sleep. Each round advances the looper 50
        // ms so that posted results get handled, and the button turning enabled again marks that
        // the request has finished.
        for (int i = 0; i < 200 && !submit.isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(submit.isEnabled());
        // The expected text is looked up by its raw resource id rather than by an R constant.
        assertEquals(start.getString(2131361809),
                ((TextView) page.findViewById(R.id.verification_text_bold)).getText().toString());
    }
}
