/*
 * Small view helpers; setBackgroundResource picks the drawable and background calls available at
 * the running API level.
 */
package com.opera.max.core.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;

public final class ViewUtils {
    public static void setBackgroundResource(View view, int resid) {
        Resources resources = view.getResources();
        Drawable drawable = Build.VERSION.SDK_INT <= 20
                ? resources.getDrawable(resid) : resources.getDrawable(resid, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Adds each view's top edge while walking up parents, stopping below ancestor or the root
     * view; a view at top 10 inside a parent at top 30 under ancestor gives 40.
     */
    public static float getTopRelativeTo(View source, View ancestor) {
        float top = source.getTop();
        ViewParent parent = source.getParent();
        if (parent != null && parent != ancestor && parent != source.getRootView()) {
            top += getTopRelativeTo((View) parent, ancestor);
        }
        return top;
    }
}
