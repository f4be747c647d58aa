/*
 * Applies the slide-in-from-right and slide-out-to-left animations to the activity's pending
 * transition.
 */
package com.opera.max.ui.base;

import android.app.Activity;

import com.opera.max.R;

public final class TransitionUtil {
    public static void applyTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left);
    }
}
