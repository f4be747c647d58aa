/*
 * Base activity that builds its own ActionBar and rearranges the window's content around it.
 * onCreate reads three boolean intent extras named after ActivityExtra values, falling back to the
 * static defaults, then gives the action bar an optional circular launcher icon, the activity
 * title, and this activity as its back callback. onPostCreate, which runs after the subclass has
 * set its content view, moves that content under the action bar, inside a themed background
 * layout, or both. Back presses from the system and from the action bar both end in
 * finishActivity, which subclasses can override.
 */
package com.opera.max.ui.packagequery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.opera.max.R;
import com.opera.max.core.util.BitmapUtils;
import com.opera.max.ui.v2.EventBusActivity;

public abstract class ThemedActivity extends EventBusActivity implements BackHandler {

    /**
     * The default values of the extra bundle.
     */
    private static boolean defaultTitleIcon = false;
    private static boolean defaultShowActionBar = true;
    private static boolean defaultShowThemeBackground = false;

    protected boolean showTitleIcon; // whether it show the title icon on action bar
    private boolean showActionBar; // whether it show the action bar
    private boolean showThemeBackground;

    protected ActionBar actionBar;

    public final ActionBar getThemedActionBar() {
        return actionBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // Extras are keyed by enum name, e.g. "SHOW_ACTION_BAR"; a missing extra keeps the
        // default.
        showTitleIcon = i.getBooleanExtra(ActivityExtra.SHOW_TITLE_ICON.name(), defaultTitleIcon);
        showActionBar = i.getBooleanExtra(ActivityExtra.SHOW_ACTION_BAR.name(), defaultShowActionBar);
        showThemeBackground = i.getBooleanExtra(ActivityExtra.SHOW_THEME_BACKGROUND.name(), defaultShowThemeBackground);

        actionBar = new ActionBar(this);
        Drawable icon = null;
        if (showTitleIcon) {
            Drawable launcher = getResources().getDrawable(R.drawable.ic_launcher);
            if (launcher != null) {
                // The drawable becomes a bitmap, is cropped to a circle, then is wrapped back as a
                // drawable; toCircle returns null for a null bitmap.
                icon = BitmapUtils.bitmapToDrawable(toCircle(BitmapUtils.drawableToBitmap(launcher, false)));
            }
        }
        // With the title icon off, icon stays null.
        actionBar.setIcon(icon);
        CharSequence title = getTitle();
        // A null title becomes the empty string.
        actionBar.setTitle(title == null ? "" : title.toString());
        actionBar.setCallback(this);
    }

    // crops the inner 5/6 of the bitmap into a circle
    private static Bitmap toCircle(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The output keeps five sixths of each side, e.g. a 96-pixel-wide bitmap gives an
        // 80-pixel-wide output, and the source rectangle trims about one twelfth from each edge.
        int width = (int) (bitmap.getWidth() * 0.8333333333333334);
        int height = (int) (bitmap.getHeight() * 0.8333333333333334);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect src = new Rect((int) (bitmap.getWidth() * 0.08333333333333331),
                (int) (bitmap.getHeight() * 0.08333333333333331),
                (int) (bitmap.getWidth() * 0.9166666666666667),
                (int) (bitmap.getHeight() * 0.9166666666666667));
        Rect dst = new Rect(0, 0, output.getWidth(), output.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The circle is drawn first with an opaque paint; SRC_IN then keeps bitmap pixels only
        // where the circle is, leaving the rest transparent. The radius comes from the width
        // alone.
        canvas.drawCircle(output.getWidth() / 2, output.getHeight() / 2, output.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // With neither the action bar nor the background requested, the layout stays as the
        // subclass set it.
        if (showActionBar || showThemeBackground) {
            View contentView = findViewById(android.R.id.content);
            ViewGroup parent = (ViewGroup) contentView.getParent();
            assert parent != null;
            // Clearing the parent detaches the content view so it can be re-added below the action
            // bar or inside the background's MainContent container.
            parent.removeAllViews();

            if (!showThemeBackground) {
                parent.addView(actionBar.getView());
                parent.addView(contentView);
            } else {
                // Inflated against the parent for its layout params but not attached; it is added
                // only after being filled.
                View backGround = getLayoutInflater().inflate(R.layout.activity_with_actionbar_and_background, parent, false);
                ViewGroup main = (ViewGroup) backGround.findViewById(R.id.MainContent);
                if (showActionBar) {
                    main.addView(actionBar.getView());
                }
                main.addView(contentView);
                parent.addView(backGround);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before onCreate creates the action bar the call goes to the platform; after that only
        // the action bar's title changes.
        if (actionBar != null) {
            actionBar.setTitle(title.toString());
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        // Subclasses change what back does by overriding finishActivity.
        finishActivity();
    }

    protected void finishActivity() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public final void onBackRequested() {
        // Back requests from whatever holds this as a BackHandler, such as the action bar set up
        // in onCreate, take the same path as the system back key.
        onBackPressed();
    }
}
