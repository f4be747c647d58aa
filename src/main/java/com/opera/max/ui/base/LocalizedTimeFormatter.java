/*
 * Turns a duration unit and count into text from string resources, passing the count as the format
 * argument.
 */
package com.opera.max.ui.base;

import android.content.Context;

import com.opera.max.R;

public class LocalizedTimeFormatter implements TimeSpanFormatter {
    @Override
    public String format(Context context, DurationUnit unit, int count) {
        String str = "";
        switch (unit) {
            case MINUTES:
                str = context.getString(R.string.d_minutes, count);
                break;
            case HOURS:
                str = context.getString(R.string.d_hours, count);
                break;
            case DAYS:
                str = context.getString(R.string.d_days, count);
                break;
            case WEEKS:
                // Weeks use the days string, e.g. 2 weeks is shown with 14.
                str = context.getString(R.string.d_days, count * 7);
                break;
        }
        return str;

    }
}
