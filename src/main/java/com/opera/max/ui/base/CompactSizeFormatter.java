/*
 * Formats a ByteSize as a short megabyte or gigabyte string with one decimal, always rounding up
 * to the next tenth; the decimal separator follows the default locale.
 */
package com.opera.max.ui.base;

import java.util.Locale;

public final class CompactSizeFormatter implements SizeFormatter {
    @Override
    public final String format(ByteSize byteSizeInfo) {
        String formatted;
        // A zero value is shown as 0.1M rather than zero.
        if (byteSizeInfo.value == 0) {
            formatted = "0.1M";
        } else {
            double mbValue = 0.0;
            switch (byteSizeInfo.unit) {
                case GB:
                    // E.g. 1.21 GB is 12.1 tenths, which rounds up to 13 and prints as 1.3G.
                    mbValue = Math.ceil(byteSizeInfo.value * 10) / 10;
                    formatted = String.format(Locale.getDefault(), "%.1fG", mbValue);
                    break;

                case MB:
                    mbValue = Math.ceil(byteSizeInfo.value * 10) / 10;
                    formatted = String.format(Locale.getDefault(), "%.1fM", mbValue);
                    break;

                case KB:
                    // KB is divided by 1024 to get MB, e.g. 300 KB is about 0.29 MB and rounds up
                    // to 0.3M.
                    mbValue = Math.ceil(byteSizeInfo.value / (SizeUnit.MB.getFactor() / SizeUnit.KB.getFactor()) * 10) / 10;
                    formatted = String.format(Locale.getDefault(), "%.1fM", mbValue);
                    break;

                case B:
                default:
                    mbValue = Math.ceil(byteSizeInfo.value / SizeUnit.MB.getFactor() * 10) / 10;
                    formatted = String.format(Locale.getDefault(), "%.1fM", mbValue);
                    break;

            }
        }

        return formatted;
    }
}
