/*
 * Handles link touches like the platform LinkMovementMethod but catches exceptions thrown while
 * opening the link. If no activity can open the link, a resource message is passed to
 * ReplaceableToast instead of the exception propagating.
 */
package com.opera.max.ui.base;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.ReplaceableToast;

public final class SafeLinkMovementMethod extends LinkMovementMethod {
    private static SafeLinkMovementMethod instance;

    /**
     * Lazy creation of one shared instance, done without locking.
     */
    public static SafeLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new SafeLinkMovementMethod();
        }

        return instance;
    }

    @SuppressLint("ShowToast")
    @Override
    public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException e) {
            // Uses the application context, not the widget's, to load the message.
            Context context = ApplicationEnvironment.getAppContext();
            String message = context.getResources().getString(R.string.activity_not_found_message);
            int duration = 2000;
            ReplaceableToast.makeText(context, message, duration);
        } catch (Exception e) {
        }

        // Reached only after an exception; the touch is still reported as handled.
        return true;
    }
}
