package com.opera.max.core.util;

/**
 * Writes out what the app's standard streams still buffer.
 */
public final class LogFlusher {
    public static void flush() {
        System.out.flush();
        System.err.flush();
    }
}
