package com.opera.max.core.util;

import com.opera.max.ui.base.ByteSize;
import com.opera.max.ui.base.IntegerSizeFormatter;

/**
 * Byte counts as text in MB and GB.
 */
public final class DataSizeFormatter {
    public static String format(long bytes) {
        return new IntegerSizeFormatter().format(ByteSize.fromBytes(bytes));
    }

    public static String formatSize(long bytes) {
        return format(bytes);
    }

    /** One size when both ends format alike, else "min - max". */
    public static String formatRange(long minBytes, long maxBytes) {
        String min = format(minBytes);
        String max = format(maxBytes);
        return min.equals(max) ? min : min + " - " + max;
    }

    public static <T> boolean contains(T[] values, T value) {
        for (T item : values) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
