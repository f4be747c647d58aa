/*
 * Consumes every touch on the view it is set on, so none is passed on.
 */
package com.opera.max.core.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch consuming listener
 */
public final class ViewTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
