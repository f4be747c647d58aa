/*
 * Checks what DrarinoPassPkgActivity shows for slot 0 of the traffic package manager. A stored
 * package fills the usage panel with formatted sizes and a progress value, while no package shows
 * the empty panel. Each test first points ApplicationEnvironment at the current application and
 * clears TrafficPackageManager's static instance by reflection, so data set in one test does not
 * reach another. Any data is stored before the activity is built, and the main looper is idled
 * before views are read.
 */
package com.opera.max.ui.pass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarino.pass.R;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.traffic_package.TrafficPackageManager;
import com.opera.max.core.util.DataSizeFormatter;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J7: the traffic screen of a slot shows the stored package.
 */
@RunWith(RobolectricTestRunner.class)
public class DrarinoPassPkgActivityTest {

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

    @Test
    public void showsTotalLeftAndUsedOfTheStoredPackage() {
        // 10 MB package, 2 MB used, 8 MB left (KB); no idle package
        TrafficPackageManager.getInstance().getTrafficAccount(0)
                .setManualUsage(10240, 2048, 8192, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, false);

        DrarinoPassPkgActivity activity = Robolectric.buildActivity(DrarinoPassPkgActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.usage_panel).getVisibility());
        // Sizes are kept in KB, so they are multiplied by 1024 to get bytes before formatting. For
        // example, 10240 KB becomes 10485760 bytes, and the view shows the formatted result with
        // its spaces removed.
        assertEquals(DataSizeFormatter.format(10240 * 1024L).replace(" ", ""),
                ((TextView) activity.findViewById(R.id.package_total_text)).getText().toString());
        // package_used_text is expected to show the left amount, 8192 KB, rather than the 2048 KB
        // used.
        assertEquals(DataSizeFormatter.format(8192 * 1024L).replace(" ", ""),
                ((TextView) activity.findViewById(R.id.package_used_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.second_usage_panel).getVisibility());
        // isShown checks the view and its ancestors, so the bar is expected not to be shown here.
        assertEquals(false, activity.findViewById(R.id.second_progress_bar).isShown());
        // the bar shows the share left: 8 of 10 MB
        assertEquals(80, ((ProgressBar) activity.findViewById(R.id.usage_progress_bar)).getProgress());
    }

    @Test
    public void anEmptyPackageShowsTheEmptyPanel() {
        // With no setManualUsage call, the fresh manager holds no package for slot 0.
        DrarinoPassPkgActivity activity = Robolectric.buildActivity(DrarinoPassPkgActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_panel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.usage_panel).getVisibility());
    }
}
