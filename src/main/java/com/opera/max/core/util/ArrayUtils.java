/*
 * Copies integers into an int array in the collection's iteration order.
 */
package com.opera.max.core.util;

import java.util.Collection;

public class ArrayUtils {
    public static int[] toIntArray(Collection<Integer> values) {
        int[] result = new int[values.size()];
        int i = 0;
        for (Integer value : values) {
            // A null element throws here when it is unboxed.
            result[i++] = value;
        }
        return result;
    }
}
