/*
 * Drives the pass store screen under Robolectric against a local server that is started once for
 * the class. One test picks an operator SIM through PassScreens, builds the store and polls until
 * its list adapter holds rows past position 0. It then checks every AppList row against that
 * operator and collects the set of group keys. The other test shows a PassGroupDialog over the
 * store, recreates the activity and checks that no fragment of that dialog type remains.
 */
package com.opera.max.ui.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.JsonReader;
import android.widget.ListAdapter;

import com.opera.max.core.update.AppList;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PassGroup;
import com.opera.max.ui.pass.dialogs.PassGroupDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/** J3: the store lists the passes the server holds for the user's operator. */
@RunWith(RobolectricTestRunner.class)
public class PassStoreActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Started in the class setup, so the server is already listening before either test builds
        // a store screen.
        server.LocalServer.start();
    }

    @Test
    public void listsTheServedPassesOfTheOperator() throws Exception {
        PassScreens.cmccSim();
        final DrarinoPassStoreActivity store = Robolectric.buildActivity(DrarinoPassStoreActivity.class).setup().get();
        // The adapter is filled later, not during setup, so the test polls; a count above one
        // means at least one row beyond position 0, which the loop below skips.
        PassScreens.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = store.mList.getRefreshableView().getAdapter();
                return adapter != null && adapter.getCount() > 1;
            }
        });
        ListAdapter adapter = store.mList.getRefreshableView().getAdapter();
        Set<String> groups = new HashSet<String>();
        // Position 0 is never inspected, and rows whose item is not an AppList are skipped rather
        // than failed.
        for (int i = 1; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof AppList) {
                AppList list = (AppList) adapter.getItem(i);
                assertEquals("CMCC", list.getFirstAvailable().operator);
                groups.add(list.source.key);
            }
        }
        // Set equality checks which groups appear, not how many rows: two rows with the key
        // "video" add one entry, while a third key or a missing one fails the test.
        assertEquals(new HashSet<String>(java.util.Arrays.asList("video", "music")), groups);
    }

    @Test
    public void aShownPassGroupDialogDoesNotCrashTheStoreWhenItIsRecreated() throws Exception {
        PassScreens.cmccSim();
        ActivityController<DrarinoPassStoreActivity> controller = Robolectric.buildActivity(DrarinoPassStoreActivity.class).setup();
        // A group holding a single pass parsed from inline JSON with the language "en"; the dialog
        // needs only this in-memory object to be shown.
        PassGroup group = new PassGroup(null);
        group.passes.add(new Pass(new JsonReader(new StringReader("{\"id\":\"1\",\"name\":\"Video\",\"duration\":60}")), "en", 0));
        PassGroupDialog.show(controller.get(), group);
        // Runs the queued main-thread work, so the dialog fragment is attached before the activity
        // is recreated.
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        // Idling again gives the restored fragments their turn to run before the fragment manager
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Restored without its group, the dialog closes.
        assertTrue(controller.get().getFragmentManager().getFragments().stream().noneMatch(f -> f instanceof PassGroupDialog));
    }
}
