package com.opera.max.ui.pass;

import static org.junit.Assert.assertEquals;

import com.opera.max.core.update.PassGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** J5: my passes lists the passes the user owns. */
@RunWith(RobolectricTestRunner.class)
public class MyPassesActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        server.LocalServer.start();
    }

    @Test
    public void listsTheOwnedPasses() throws Exception {
        PassScreens.cmccSim();
        PassScreens.ownPass("102");
        final DrarinoMyPassesActivity mine = Robolectric.buildActivity(DrarinoMyPassesActivity.class).setup().get();
        PassScreens.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mine.adapter != null && mine.adapter.getCount() > 0;
            }
        });
        assertEquals("music", ((PassGroup) mine.adapter.getItem(0)).source.key);
    }
}
