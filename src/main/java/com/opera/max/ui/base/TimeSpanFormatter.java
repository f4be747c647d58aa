/*
 * Contract for rendering a duration unit and count as text using a Context.
 */
package com.opera.max.ui.base;

import android.content.Context;

public interface TimeSpanFormatter {
    public String format(Context context, DurationUnit unit, int count);
}
