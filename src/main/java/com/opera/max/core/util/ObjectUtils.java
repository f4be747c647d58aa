package com.opera.max.core.util;

public final class ObjectUtils {

    /**
     * True when both are null or the same reference, else a.equals(b).
     */
    public static boolean equalsNullSafe(Object a, Object b) {
        return a == b || (a != null && b != null && a.equals(b));
    }
}
