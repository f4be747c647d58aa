/*
 * Opens the debug screen and checks two buttons. A click on the show-Wi-Fi button flips
 * SHOW_WIFI_TRAFFIC in AppSettings. A click on test option 13 returns without throwing while no
 * pass is available.
 */
package com.opera.max.ui.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.opera.max.R;
import com.opera.max.core.AppSettings;
import com.opera.max.core.SettingKey;
import com.opera.max.core.update.PassManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J18: the debug screen opens and its "show Wi-Fi traffic" switch writes the setting. */
@RunWith(RobolectricTestRunner.class)
public class BoostDebugActivityTest {
    @Test
    public void aDebugSwitchTakesEffect() {
        BoostDebugActivity activity = Robolectric.buildActivity(BoostDebugActivity.class).setup().get();
        // Read before the click and compared with its inverse, so the test holds from either
        // stored value.
        boolean before = AppSettings.getInstance(activity).getSetting(SettingKey.SHOW_WIFI_TRAFFIC);
        activity.findViewById(R.id.v2_DebugActivity_ShowWifiButton).performClick();
        assertEquals(!before, AppSettings.getInstance(activity).getSetting(SettingKey.SHOW_WIFI_TRAFFIC));
    }

    @Test
    public void appInstalledTestWithNoPassAvailableDoesNotCrash() {
        BoostDebugActivity activity = Robolectric.buildActivity(BoostDebugActivity.class).setup().get();
        // Asserts the precondition, so the click below runs in the no-pass case the test is named
        // for.
        assertTrue(PassManager.getInstance().getAvailablePassesChannel().getPasses().isEmpty());
        // No assertion follows: the test passes when the click handler throws nothing.
        activity.findViewById(R.id.v2_DebugActivity_testoption13button).performClick();
    }
}
