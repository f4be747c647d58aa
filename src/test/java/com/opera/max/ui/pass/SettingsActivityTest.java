/*
 * Clicks the toggle inside the notification row and the one inside the mobile network download
 * row, then checks that each UserSettings value flipped. It ends by clicking the about row and
 * checking that the next started activity is the about screen.
 */
package com.opera.max.ui.pass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.drarino.pass.R;
import com.opera.max.core.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J11: each settings toggle writes UserSettings; the about row opens the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Test
    public void togglesWriteUserSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        UserSettings settings = UserSettings.getInstance();
        // Both values are read before the clicks and the asserts expect their inverse, so the test
        // holds whatever the stored settings were.
        boolean notification = settings.shouldShowNotification();
        boolean mobileDownload = settings.isMndp();

        activity.findViewById(R.id.notification).findViewById(R.id.toggle).performClick();
        activity.findViewById(R.id.mobile_network_download).findViewById(R.id.toggle).performClick();

        assertEquals(!notification, settings.shouldShowNotification());
        assertEquals(!mobileDownload, settings.isMndp());

        activity.findViewById(R.id.about_us).performClick();
        // getNextStartedActivity returns the intent recorded by the click, and the check compares
        // its target class name.
        assertEquals(DrarinoPassAboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
