/*
 * Runs ProfileSyncer for the advert profile against a local server started once for the class, and
 * records its results through a listener. The first unforced update fetches and reports
 * HAVE_UPDATE. A second unforced update reports nothing. A forced update fetches again and reports
 * NO_UPDATE. A new syncer for the same URL then starts from the stored profile.
 */
package com.opera.max.core.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.ui.v5.advert.AdvertUtil.AdvertInfoProfile;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileSyncerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        server.LocalServer.start();
    }

    @Before
    public void setUp() {
        // Points the shared app context at this test's application before each test.
        ApplicationEnvironment.setAppContext(RuntimeEnvironment.getApplication());
    }

    /** The advert profile: fetched once a day unless forced, stored, and reported as changed only when it is. */
    @Test
    public void fetchesStoresAndReportsChangesOnly() throws Exception {
        String url = "http://cp.example/PassAdvertConfig/config.json?_u=test";
        final List<SyncResult> results = new ArrayList<SyncResult>();
        ProfileSyncer syncer = new ProfileSyncer(url, AdvertInfoProfile.class);
        syncer.setListener(new SyncListener() {
            @Override
            public void onSyncResult(SyncResult result) {
                results.add(result);
            }
        });
        // Before any fetch the profile reads 0 seconds; after the first fetch it reads 3.
        assertEquals(0, ((AdvertInfoProfile) syncer.getProfile()).countDownSeconds);

        syncer.scheduleUpdate(false);
        waitFor(results, 1, 10000);
        assertEquals(SyncResult.HAVE_UPDATE, results.get(0));
        assertEquals(3, ((AdvertInfoProfile) syncer.getProfile()).countDownSeconds);

        syncer.scheduleUpdate(false);
        // Only 300 ms here: no result is expected, so the wait just gives a wrong second result
        // the chance to appear.
        waitFor(results, 2, 300);
        assertEquals(1, results.size());

        syncer.scheduleUpdate(true);
        waitFor(results, 2, 10000);
        assertEquals(SyncResult.NO_UPDATE, results.get(1));

        // the next start serves the stored profile before any fetch
        assertEquals(3, ((AdvertInfoProfile) new ProfileSyncer(url, AdvertInfoProfile.class).getProfile()).countDownSeconds);
    }

    /** Runs the main looper until the listener got count results, or the time passed. */
    private static void waitFor(List<SyncResult> results, int count, int ms) throws InterruptedException {
        // ms / 10 rounds of 10 ms each, so 10000 ms allows up to 1000 rounds. On timeout it
        // returns quietly and leaves the failure to the caller's asserts.
        for (int i = 0; i < ms / 10 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
