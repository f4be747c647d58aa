/*
 * Static entry points that pass a key and a string straight to the native encode and decode
 * routines.
 */
package com.opera.max.swig;

public class cipher {
    public static String encode(String key, String str) {
        return cipherJNI.encode(key, str);
    }

    public static String decode(String key, String str) {
        return cipherJNI.decode(key, str);
    }
}
