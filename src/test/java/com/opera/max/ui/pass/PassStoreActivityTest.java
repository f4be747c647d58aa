package com.opera.max.ui.pass;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import com.opera.max.core.update.AppList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/** J3: the store lists the passes the server holds for the user's operator. */
@RunWith(RobolectricTestRunner.class)
public class PassStoreActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        server.LocalServer.start();
    }

    @Test
    public void listsTheServedPassesOfTheOperator() throws Exception {
        PassScreens.cmccSim();
        final DrarinoPassStoreActivity store = Robolectric.buildActivity(DrarinoPassStoreActivity.class).setup().get();
        PassScreens.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = store.mList.getRefreshableView().getAdapter();
                return adapter != null && adapter.getCount() > 1;
            }
        });
        ListAdapter adapter = store.mList.getRefreshableView().getAdapter();
        Set<String> groups = new HashSet<String>();
        for (int i = 1; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof AppList) {
                AppList list = (AppList) adapter.getItem(i);
                assertEquals("CMCC", list.getFirstAvailable().operator);
                groups.add(list.source.key);
            }
        }
        assertEquals(new HashSet<String>(java.util.Arrays.asList("video", "music")), groups);
    }
}
