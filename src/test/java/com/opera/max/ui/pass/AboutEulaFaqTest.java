/*
 * Opens the about activity and compares its version text with the package manager's versionName.
 * It follows the EULA entry through the intent it starts, then builds the EULA and FAQ activities
 * and checks that their text is not empty. Both are read through one helper typed on
 * HtmlTextActivity, using the faq_content id in each layout.
 */
package com.opera.max.ui.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.drarino.pass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J10: about shows the installed version and opens the EULA; the EULA and FAQ show their text. */
@RunWith(RobolectricTestRunner.class)
public class AboutEulaFaqTest {
    @Test
    public void aboutShowsTheVersionAndTheEulaAndFaqShowTheirText() throws Exception {
        DrarinoPassAboutActivity about = Robolectric.buildActivity(DrarinoPassAboutActivity.class).setup().get();
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        about.findViewById(R.id.pass_setting_eula).performClick();
        // Robolectric only records started activities, so the recorded intent is taken here and
        // replayed into buildActivity below.
        Intent eula = shadowOf(about).getNextStartedActivity();
        assertEquals(DrarinoPassEULAActivity.class.getName(), eula.getComponent().getClassName());

        assertTrue(text(Robolectric.buildActivity(DrarinoPassEULAActivity.class, eula).setup().get()).length() > 0);
        assertTrue(text(Robolectric.buildActivity(DrarinoPassFAQActivity.class).setup().get()).length() > 0);
    }

    /**
     * Taking HtmlTextActivity lets one helper serve both the EULA and the FAQ screens.
     */
    private static String text(HtmlTextActivity activity) {
        return ((TextView) activity.findViewById(R.id.faq_content)).getText().toString();
    }
}
