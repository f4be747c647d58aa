/*
 * Builds the start screen, turns its three-page pager to the last page and sends a single
 * touch-down at a point computed on the ad image of that page. It then checks that the first-run
 * flag is set and that the store was started. A second test marks the first run as seen and stores
 * user guide version 2, checks that the pages are still shown, and clears the flag in a finally
 * block.
 */
package com.opera.max.ui.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.opera.max.R;
import com.opera.max.core.AppSettings;
import com.opera.max.core.SettingKey;
import com.opera.max.core.UserSettings;
import com.opera.max.ui.FitHeightImageView;
import com.opera.max.ui.drarino.DrarinoStartActivity;
import com.opera.max.ui.drarino.MultiListenViewPager;
import com.opera.max.ui.pass.DrarinoPassStoreActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** J2: the first-run pages turn and their last one leads to the store. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    @BeforeClass
    public static void startServer() throws Exception {
        server.LocalServer.start();
    }

    @Test
    public void pagesTurnAndEndInTheStore() {
        DrarinoStartActivity start = Robolectric.buildActivity(DrarinoStartActivity.class).setup().get();
        MultiListenViewPager pager = (MultiListenViewPager) start.findViewById(R.id.onboarding_pages);
        // Three pages, so index 2 used below is the last one.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        // Runs the queued main-thread work so the page change has settled before the current item
        // and child views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());

        // getChildAt(2) takes the third child view of the pager, which the test treats as the last
        // page.
        FitHeightImageView ad = (FitHeightImageView) pager.getChildAt(2).findViewById(R.id.onboarding_img_ad);
        Drawable image = ad.getDrawable();
        // The point is computed by assuming the drawable is scaled to the view's height and
        // centred across its width; for a 400 px high image in an 800 px high view the scale is 2.
        float scale = (float) ad.getHeight() / image.getIntrinsicHeight();
        // The left margin of the centred image plus half its scaled width; a 1000 px wide view and
        // a 300 px image at scale 2 give (1000 − 600) / 2 + 300 = 500.
        float x = (ad.getWidth() - image.getIntrinsicWidth() * scale) / 2 + image.getIntrinsicWidth() * 0.5f * scale;
        // 83% down the scaled image; for a 400 px image at scale 2 that is 400 × 0.83 × 2 = 664.
        float y = image.getIntrinsicHeight() * 0.83f * scale;
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, and the asserts below require that alone to record the first
        // run and open the store.
        ad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));

        assertTrue(AppSettings.getInstance(start).getSetting(SettingKey.FIRST_RUN_EXPERIENCE_SHOWN));
        assertEquals(DrarinoPassStoreActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOutdatedUserGuideShowsThePagesAgain() {
        // Updated from an older guide version: the first run was seen, the current guide not.
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.setSetting(SettingKey.FIRST_RUN_EXPERIENCE_SHOWN, true);
        UserSettings.getInstance().putInt("user_guide_version", 2);
        try {
            DrarinoStartActivity start = Robolectric.buildActivity(DrarinoStartActivity.class).setup().get();
            assertNotNull(start.findViewById(R.id.onboarding_pages));
        } finally {
            settings.setSetting(SettingKey.FIRST_RUN_EXPERIENCE_SHOWN, false);
        }
    }
}
