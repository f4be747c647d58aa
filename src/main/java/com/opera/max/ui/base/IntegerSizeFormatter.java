/*
 * Converts a ByteSize to megabytes, rounds up to a tenth, and prints 0MB, a one-decimal MB value
 * below 1, whole MB, or GB once the rounded-up MB count reaches 1024.
 */
package com.opera.max.ui.base;

import java.util.Locale;

public final class IntegerSizeFormatter implements SizeFormatter {
    @Override
    public final String format(ByteSize byteSizeInfo) {
        String formatted;

        double mbValue = 0.0;

        switch (byteSizeInfo.unit) {
            case GB:
                mbValue = byteSizeInfo.value * SizeUnit.GB.getFactor() / SizeUnit.MB.getFactor();
                break;

            case MB:
                mbValue = byteSizeInfo.value;
                break;

            case KB:
                mbValue = byteSizeInfo.value / (SizeUnit.MB.getFactor() / SizeUnit.KB.getFactor());
                break;

            case B:
            default:
                mbValue = byteSizeInfo.value / SizeUnit.MB.getFactor();
                break;
        }

        // Rounding up before the zero test means any positive size shows at least 0.1MB.
        mbValue = Math.ceil(mbValue * 10) / 10;

        if (mbValue == 0) {
            formatted = "0MB";
        } else if (mbValue < 1) {
            formatted = String.format(Locale.getDefault(), "%.1fMB", mbValue);
        } else {
            // Rounded up again to whole megabytes, e.g. 2.3 becomes 3MB.
            int iMbValue = (int) Math.ceil(mbValue);
            if (iMbValue >= 1024) {
                float gb = iMbValue / 1024.0f;
                // A fractional part above 0.1 GB keeps one decimal: 1536 MB prints 1.5GB, while
                // 1100 MB (about 1.07 GB) prints 1GB.
                if (gb - ((long) gb) > 0.1) {
                    formatted = String.format(Locale.getDefault(), "%.1fGB", gb);
                } else {
                    formatted = String.format(Locale.getDefault(), "%dGB", (long) gb);
                }
            } else {
                formatted = String.format(Locale.getDefault(), "%dMB", iMbValue);
            }
        }

        return formatted;
    }
}
