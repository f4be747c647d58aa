package com.opera.max.core.util;

public final class DebugFlags {

    /**
     * Off unless other code sets it at runtime.
     */
    public static boolean enabled = false;
}
