/*
 * Loads the store and active passes through StatusManager against the local server, then opens
 * PassDetailActivity for the video group. The test expects one radio option per item in that group
 * and a buy that starts PassSellMainActivity for result with request code 42. A returned 1002
 * result should leave no payment controller and no new purchase. The music group's detail screen
 * is then checked for its instruction text and buy request code. A second test enqueues a
 * versioned download URL and finds it again by that same URL.
 */
package com.opera.max.ui.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.update.AppList;
import com.opera.max.core.update.BatchBuilder;
import com.opera.max.core.update.BatchCallback;
import com.opera.max.core.update.StatusManager;
import com.opera.max.core.update.UpdateResults;
import com.opera.max.download.DownloadController;
import com.opera.max.ui.v6.passsell.PassSellMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/** J4: the detail screen (of an app pass and of a data-cap pass) offers one option per product of the
 * group, and a buy that is not paid ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PassDetailActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        server.LocalServer.start();
    }

    @Test
    public void showsOneOptionPerProductAndABuyEndsUnpaid() throws Exception {
        PassScreens.cmccSim();
        final boolean[] done = new boolean[1];
        // The batch asks for store and active data only. Its callback sets done, which the wait
        // below reads.
        StatusManager.getInstance().request(new BatchBuilder(new BatchCallback() {
            @Override
            public void onComplete(UpdateResults results) {
                done[0] = true;
            }
        }).requireStore().requireActive().build());
        PassScreens.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait also requires the video group itself, so the test fails at this point
                // if the store had no such group.
                return done[0] && StatusManager.getInstance().getItemGroup("video") != null;
            }
        });
        AppList group = StatusManager.getInstance().getItemGroup("video");
        // The purchase count is recorded before buying, so the unpaid path can be checked to leave
        // it unchanged.
        int purchases = StatusManager.getInstance().getPurchases().size();

        Intent intent = PassDetailActivity.createIntent(RuntimeEnvironment.getApplication(), "video");
        PassDetailActivity detail = Robolectric.buildActivity(PassDetailActivity.class, intent).setup().get();
        GridRadioGroup options = (GridRadioGroup) detail.findViewById(R.id.product_list);
        // radioButtons is read straight from GridRadioGroup, and its size must equal the group's
        // item count.
        assertEquals(group.getCount(), options.radioButtons.size());

        detail.findViewById(R.id.buy_button).performClick();
        ShadowActivity.IntentForResult sell = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PassSellMainActivity.class.getName(), sell.intent.getComponent().getClassName());
        assertEquals(42, sell.requestCode);

        // The sell screen closes without a payment.
        shadowOf(detail).receiveResult(sell.intent, 1002, null);
        // Result code 1002 with no data intent leaves paymentController null and the purchase list
        // at its earlier size.
        assertNull(detail.paymentController);
        assertEquals(purchases, StatusManager.getInstance().getPurchases().size());

        // A data-cap pass opens with its pass info, and buys the same way.
        PassDetailActivity music = Robolectric.buildActivity(PassDetailActivity.class,
                PassDetailActivity.createIntent(RuntimeEnvironment.getApplication(), "music")).setup().get();
        // The music screen's instruction text must equal the detailedDescription of the group's
        // first available item.
        assertEquals(StatusManager.getInstance().getItemGroup("music").getFirstAvailable().detailedDescription,
                ((TextView) music.findViewById(R.id.v2_pass_instruction_info)).getText().toString());
        music.findViewById(R.id.buy_button).performClick();
        assertEquals(42, shadowOf(music).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void anAppDownloadWhoseUrlCarriesAVersionIsFoundByThatUrl() {
        // The app chooser asks by the pass app's own URL; the controller appends "&v=..." to it.
        String url = "https://pss.example/download/com.example.video.apk?v=2";
        DownloadController downloads = DownloadController.getInstance();
        // enqueueDownload is called with the full URL, query string included, and must return
        // true.
        assertTrue(downloads.enqueueDownload(url, "Video", "video", false, true));
        // isDownloading is asked with exactly the URL that was enqueued, including its "?v=2"
        // part.
        assertTrue(downloads.isDownloading(url));
    }
}
