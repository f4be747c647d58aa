/*
 * Runs the advert screen twice with native graphics against the local server. The first start has
 * no advert stored and must open the store and finish; the test then waits until a sync writes the
 * profile's time key and checks that no advert info loads. Before the second start it writes an 8
 * × 8 JPEG, a synced config naming that picture with count_down 3, and the local picture path, and
 * sets AdvertUtil.configLoader to null. It then steps the looper one second at a time through the
 * skip labels 3, 2 and 1 until the store opens.
 */
package com.opera.max.ui.v5.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import com.opera.max.R;
import com.opera.max.ui.pass.DrarinoPassStoreActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import server.LocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * J16: the advert screen goes straight to the store while the config names no picture, and shows a
 * fetched advert counting down to the store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityAdvertTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    /**
     * Takes the next started intent, requires it to target the store, and requires the advert
     * screen to be finishing.
     */
    static void assertWentToStore(ActivityAdvert activity) {
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrarinoPassStoreActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void advertCountsDownToStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The synced entries are stored under this class name plus ".time" and ".content".
        String key = AdvertUtil.AdvertInfoProfile.class.getName();
        SharedPreferences synced = context.getSharedPreferences("profile_syncer", Context.MODE_PRIVATE);

        // First start: no advert yet, so on to the store; the sync fetches the replacement's config,
        // which names no picture.
        assertWentToStore(Robolectric.buildActivity(ActivityAdvert.class).setup().get());
        // A 20-second wall-clock bound; each round runs 100 ms of looper time, and the assertion
        // fails with its message once the bound passes.
        long end = System.currentTimeMillis() + 20000;
        while (!synced.contains(key + ".time")) {
            assertTrue("config never fetched", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Runs any work queued by the sync after the time key appeared, before the loaded advert
        // info is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AdvertUtil.loadAdvertInfo());

        // A later start, after a config naming a picture was fetched and the picture downloaded.
        File picture = new File(context.getFilesDir(), "advert.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8 × 8 ARGB bitmap compressed at quality 90, so the file holds a real JPEG.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String url = "http://cp.example/PassAdvertConfig/advert.jpg";
        synced.edit().putString(key + ".content", "{\"pic_1\":\"" + url + "\",\"pic_2\":\"" + url + "\",\"pic_3\":\""
                + url + "\",\"count_down\":3}").putLong(key + ".time", System.currentTimeMillis()).commit();
        context.getSharedPreferences("adver_pic_path", Context.MODE_PRIVATE).edit()
                .putString("pic_url", url).putString("pic_path_local", picture.getPath()).commit();
        // Set to null before the second build, so that start does not reuse a loader left by the
        // first one.
        AdvertUtil.configLoader = null;

        ActivityAdvert activity = Robolectric.buildActivity(ActivityAdvert.class).setup().get();
        ImageView image = activity.findViewById(R.id.iv_advert);
        // The view's mUri field is read by reflection, since the test has no public getter for it.
        assertEquals(Uri.fromFile(picture), ReflectionHelpers.getField(image, "mUri"));
        Button skip = activity.findViewById(R.id.bt_skip);
        assertEquals(activity.getString(R.string.skip_advert, 3), skip.getText().toString());
        // Nothing has started while the countdown runs.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Each second of looper time lowers the label by one, 3 to 2 to 1, and the third second
        // opens the store.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.skip_advert, 2), skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.skip_advert, 1), skip.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertWentToStore(activity);
    }
}
