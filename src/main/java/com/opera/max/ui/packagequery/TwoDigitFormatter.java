/*
 * Formats NumberPicker values with zero padding, reusing one Formatter that writes into a shared
 * StringBuilder.
 */
package com.opera.max.ui.packagequery;

import android.widget.NumberPicker;

import java.util.Formatter;
import java.util.Locale;

final class TwoDigitFormatter implements NumberPicker.Formatter {
    final StringBuilder mBuilder = new StringBuilder();

    Formatter mFmt = new Formatter(mBuilder, Locale.getDefault());

    @Override
    public final String format(int value) {
        // The Formatter appends to the builder, so without this clear each result would include
        // all earlier ones.
        mBuilder.delete(0, mBuilder.length());
        // The pattern gives at least two digits: 7 becomes "07" and 12 stays "12".
        mFmt.format("%02d", Integer.valueOf(value));
        return mFmt.toString();
    }
}
