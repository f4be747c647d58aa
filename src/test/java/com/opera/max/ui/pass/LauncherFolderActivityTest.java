/*
 * Sets up a SIM and owns pass 101 through the local server's order flow, both via PassScreens. It
 * then opens LauncherFolderActivity and waits until its adapter has one page holding two items.
 * The test checks that the first item is the pass and the second the store tile. Finally it
 * fetches the pass's first app download URL from the server and expects a 200 answer.
 */
package com.opera.max.ui.pass;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** J13: the launcher folder pages the active passes, with the store tile last; each pass's app can be downloaded. */
@RunWith(RobolectricTestRunner.class)
public class LauncherFolderActivityTest {
    /**
     * Starts the local server before any test runs; start is called statically on LocalServer.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server.LocalServer.start();
    }

    @Test
    public void pagesTheActivePasses() throws Exception {
        PassScreens.cmccSim();
        PassScreens.ownPass("101");
        final LauncherFolderActivity folder = Robolectric.buildActivity(LauncherFolderActivity.class).setup().get();
        // Loading happens asynchronously, so waitUntil pumps the main looper for up to 400 rounds
        // until the page has this shape.
        PassScreens.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return folder.adapter.getCount() == 1 && folder.adapter.pages.get(0).getCount() == 2;
            }
        });
        assertEquals(PassInfoItem.class, folder.adapter.pages.get(0).getItem(0).getClass());
        assertEquals(PassStoreItem.class, folder.adapter.pages.get(0).getItem(1).getClass());
        // The pass's app carries its download URL, which the server serves.
        String download = ((PassInfoItem) folder.adapter.pages.get(0).getItem(0)).passInfo.source.getFirstApp().downloadUrl;
        assertEquals("https://pss.example/download/com.example.video.apk", download);
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(download).openConnection()).getResponseCode());
    }
}
