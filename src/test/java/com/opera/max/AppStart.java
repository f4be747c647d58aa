package com.opera.max;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opera.max.core.AppSettings;
import com.opera.max.core.SettingKey;
import com.opera.max.ui.drarino.DrarinoStartActivity;
import com.opera.max.ui.pass.DrarinoPassStoreActivity;
import com.opera.max.ui.v2.OnboardingActivity;
import com.opera.max.ui.v5.advert.ActivityAdvert;
import com.drarino.pass.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: runs the app in Robolectric from its manifest (BoostApplication first), then
 * the launcher activity, or the one named by -Dstart.activity, following the screens it hands on
 * to; prints the visible texts of the screen that stays and, with Robolectric's native graphics,
 * saves it as start.png in the build dir.
 *   mvn -q test -Dtest=AppStart -Drobolectric.graphicsMode=NATIVE [-Dstart.activity=com.opera.max.ui.pass.SettingsActivity]
 * It is also the test of the app start (J1), run by mvn test with the others (in their graphics
 * mode: one sandbox, so the native VPN library loads once).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void startServer() throws Exception {
        server.LocalServer.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BoostApplication);
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setComponent(new ComponentName(app, name));
        assertNotNull("no launcher activity", intent);
        Activity activity = launch(intent);
        List<String> texts = visibleTexts(activity.getWindow().getDecorView(), new ArrayList<String>());
        System.out.println("== " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println(text);
        }
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            savePng(activity);
        }
        if (name.isEmpty()) {
            // J1: the first run stays on the launcher with the onboarding
            assertTrue(activity instanceof DrarinoStartActivity);
            assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_holder) instanceof OnboardingActivity);
            // once the onboarding stored that it was seen, a start goes on to the advert or the pass store
            AppSettings.getInstance(app).setSetting(SettingKey.FIRST_RUN_EXPERIENCE_SHOWN, true);
            Activity again = Robolectric.buildActivity(DrarinoStartActivity.class, intent).setup().get();
            idle();
            Intent next = shadowOf(again).getNextStartedActivity();
            assertNotNull(next);
            String target = next.getComponent().getClassName();
            assertTrue(target, target.equals(ActivityAdvert.class.getName())
                    || target.equals(DrarinoPassStoreActivity.class.getName()));
            assertTrue(again.isFinishing());
        }
    }

    /** Starts the activity and each one it hands on to while it finishes, up to five. */
    private static Activity launch(Intent intent) throws Exception {
        Activity activity = null;
        for (int i = 0; i < 5 && intent != null; i++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            intent = activity.isFinishing() && next != null && next.getComponent() != null ? next : null;
        }
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), texts);
            }
        }
        return texts;
    }

    /** Draws the window into build dir/start.png; skipped where it can't be drawn. */
    private static void savePng(Activity activity) {
        try {
            View root = activity.getWindow().getDecorView();
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // the build dir holds test-classes/com/opera/max/AppStart.class
            File buildDir = new File(AppStart.class.getResource("AppStart.class").toURI()).getParentFile()
                    .getParentFile().getParentFile().getParentFile().getParentFile();
            File png = new File(buildDir, "start.png");
            FileOutputStream out = new FileOutputStream(png);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            System.out.println("== screenshot: " + png);
        } catch (Throwable t) {
            System.out.println("== no screenshot: " + t);
        }
    }
}
