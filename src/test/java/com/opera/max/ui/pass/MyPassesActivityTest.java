/*
 * Owns pass 102 through the local server, then checks that DrarinoMyPassesActivity lists it as the
 * music group. The row for that group should show an end date 30 days from now in yyyy/MM/dd form.
 * A second test checks CompactSizeFormatter's gigabyte output on its own.
 */
package com.opera.max.ui.pass;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.update.PassGroup;
import com.opera.max.ui.base.ByteSize;
import com.opera.max.ui.base.CompactSizeFormatter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** J5: my passes lists the passes the user owns, with their end dates. */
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
                // The adapter can still be null before the activity's load completes, so it is
                // checked before getCount is called.
                return mine.adapter != null && mine.adapter.getCount() > 0;
            }
        });
        assertEquals("music", ((PassGroup) mine.adapter.getItem(0)).source.key);
        // The data-cap pass holds for 30 days from its purchase: its row shows that end date.
        View row = mine.adapter.getView(0, null, new FrameLayout(mine));
        // 30 × 86400000 ms is 30 days, computed in long arithmetic, then added to the current time
        // and formatted in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + 30 * 86400000L)),
                ((TextView) row.findViewById(R.id.app_pass_expire_date)).getText().toString());
    }

    @Test
    public void aPassSizeOfGigabytesShowsInGigabytes() {
        // 2 × 1024³ is 2147483648 bytes, which is above Integer.MAX_VALUE, so the 2L keeps the
        // product in long range; the expected output has one decimal and a G suffix.
        assertEquals("2.0G", new CompactSizeFormatter().format(ByteSize.fromBytes(2L * 1024 * 1024 * 1024)));
    }
}
