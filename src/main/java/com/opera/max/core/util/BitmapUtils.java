/*
 * Turns drawables into bitmaps, by drawing them unless they already hold one, and bitmaps into
 * drawables; transform and toIconDrawable then stretch the result to the system's large
 * notification icon size.
 */
package com.opera.max.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.opera.max.core.ApplicationEnvironment;

/**
 * Conversions between drawables and bitmaps, and notification icon sizing. The boolean of each
 * call tells whether scaling filters the pixels.
 */
public final class BitmapUtils {

    public static Bitmap toBitmap(Drawable drawable, boolean filter, Bitmap.Config config) {
        // A BitmapDrawable's own bitmap is returned as the same object, so filter and config have
        // no effect on this path.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as a plain color, report -1; the floor of 1
        // gives them a 1x1 bitmap instead of a failing createBitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole bitmap so the drawable fills the canvas.
        drawable.setBounds(0, 0, width, height);
        drawable.setFilterBitmap(filter);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap toBitmap(Drawable drawable, boolean filter) {
        return toBitmap(drawable, filter, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap drawableToBitmap(Drawable drawable, boolean filter) {
        return toBitmap(drawable, filter);
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        // Built with the app's resources so the drawable is scaled for the screen density.
        return bitmap == null ? null : new BitmapDrawable(ApplicationEnvironment.getAppContext().getResources(), bitmap);
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        return toDrawable(bitmap);
    }

    public static Drawable loadIconDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** The bitmap scaled to a notification's large icon. */
    public static Bitmap transform(Bitmap bitmap, boolean filter) {
        if (bitmap == null) {
            return null;
        }
        Resources res = ApplicationEnvironment.getAppContext().getResources();
        int width = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int height = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        // Width and height are set independently, so a bitmap of another aspect ratio is
        // stretched, not cropped.
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    /** The drawable as a notification's large icon. */
    public static Bitmap toIconDrawable(Drawable drawable, boolean filter) {
        // A null drawable gives null; the filter flag is used both when drawing and when scaling.
        return drawable == null ? null : transform(toBitmap(drawable, filter), filter);
    }
}
