/*
 * Native declarations behind cipher; each takes a key and a string and returns a string.
 */
package com.opera.max.swig;

public class cipherJNI {
    public static final native String encode(String key, String str);

    public static final native String decode(String key, String str);
}
