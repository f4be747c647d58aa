/*
 * Builds an ActionBar on a plain Activity. The test checks that the title view shows the set
 * title, and that taps on the home view reach the BackHandler callback only once until the main
 * looper is idled.
 */
package com.opera.max.ui.packagequery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.opera.max.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {
    /** ButterKnife.inject binds the action bar's views and its home click; a rapid double tap reaches the back handler once. */
    @Test
    public void homeTapReachesTheBackHandlerOncePerBurst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionBar actionBar = new ActionBar(activity);
        // A one-element array lets the anonymous callback increment a count that the test reads
        // afterwards.
        final int[] backRequests = {0};
        actionBar.setCallback(new BackHandler() {
            @Override
            public void onBackRequested() {
                backRequests[0]++;
            }
        });
        actionBar.setTitle("Passes");
        assertEquals("Passes", ((TextView) actionBar.getView().findViewById(R.id.title)).getText().toString());

        actionBar.getView().findViewById(R.id.home).performClick();
        actionBar.getView().findViewById(R.id.home).performClick();
        // Two taps with no looper turn between them count once, because the second tap is dropped.
        assertEquals(1, backRequests[0]);

        // Idling the main looper runs whatever was posted, after which a new tap is accepted and
        // the count reaches 2.
        shadowOf(Looper.getMainLooper()).idle();
        actionBar.getView().findViewById(R.id.home).performClick();
        assertEquals(2, backRequests[0]);
    }
}
