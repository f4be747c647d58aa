/*
 * Exercises PackageQueryTrafficSettingsActivity for slot 0: saving edited amounts, refusing a zero
 * total, and opening the idle-time dialog. Before each test the app context is set to the current
 * application, and TrafficPackageManager's private static instance field is cleared by reflection,
 * so getInstance builds a fresh manager. The start helper passes the SLOT_ID extra and drains the
 * main looper before returning. Each test drains it again after its action, then reads the
 * manager, PackageStorage or the fragment manager.
 */
package com.opera.max.ui.drarino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.opera.max.R;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.traffic_package.PackageInfo2;
import com.opera.max.core.traffic_package.PackageStorage;
import com.opera.max.core.traffic_package.TrafficPackageManager;
import com.opera.max.core.traffic_package.UsageInfo;
import com.opera.max.ui.packagequery.ScheduleTimeDialog;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J8: editing a slot's package in the traffic settings screen stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageQueryTrafficSettingsActivityTest {

    /**
     * The app context and the manager outlive a test in Robolectric's class loader; each test
     * starts with this test's application and a new manager.
     */
    @Before
    public void newManager() throws Exception {
        ApplicationEnvironment.setAppContext(RuntimeEnvironment.getApplication());
        Field instance = TrafficPackageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Every assertion below reads slot 0. Idling after setup lets work posted during creation
     * finish before any field is edited.
     */
    static PackageQueryTrafficSettingsActivity start() {
        Intent intent = new Intent().putExtra("SLOT_ID", 0);
        PackageQueryTrafficSettingsActivity activity = Robolectric
                .buildActivity(PackageQueryTrafficSettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void anEditedTotalIsStoredInKilobytes() {
        PackageQueryTrafficSettingsActivity activity = start();
        // Amounts are entered in megabytes and stored in kilobytes. 1.5 × 1024 gives a total of
        // 1536, 0.5 × 1024 gives 512 used, and left comes out as 1536 − 512 = 1024.
        activity.mTotalUsageSetting.setText("1.5");
        activity.mUsedUsageSetting.setText("0.5");
        // Leaving through back is what triggers the save that is checked below.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        UsageInfo sum = TrafficPackageManager.getInstance().getTrafficAccount(0).getInfo().getSumItem();
        assertEquals(1536, sum.total);
        assertEquals(512, sum.used);
        assertEquals(1024, sum.left);
        // what a restart reads back
        PackageInfo2 stored = PackageStorage.getPackageInfo(0, "SMS_PU");
        assertEquals(1536, stored.getSumItem().total);
        // Result code 2, with TRAFFIC_CHANGED set to true, is what the caller receives after a
        // successful save.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("TRAFFIC_CHANGED", false));
    }

    @Test
    public void theScreenHoldsOneLabelledSetOfFieldsAndItsIdleTimeOpensTheTimeDialog() {
        PackageQueryTrafficSettingsActivity activity = start();
        // No view carries the total_usage_settings id, so the total field is identified by its
        // hint instead.
        assertNull(activity.findViewById(R.id.total_usage_settings));
        assertEquals(activity.getString(R.string.drarino_package_usage_setting_total), activity.mTotalUsageSetting.getHint().toString());

        activity.findViewById(R.id.pkg_query_idle_time_duration_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found under the tag "dialog" in the platform fragment manager.
        assertTrue(activity.getFragmentManager().findFragmentByTag("dialog") instanceof ScheduleTimeDialog);
    }

    @Test
    public void aZeroTotalIsRefusedAndNothingIsStored() {
        PackageQueryTrafficSettingsActivity activity = start();
        // A zero total is refused: the activity stays open and nothing is written for slot 0, so
        // getPackageInfo returns null.
        activity.mTotalUsageSetting.setText("0");
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(false, activity.isFinishing());
        assertEquals(null, PackageStorage.getPackageInfo(0, "SMS_PU"));
    }
}
