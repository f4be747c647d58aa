/*
 * Lists the four theme modes: night, normal, green and red.
 */
package com.opera.max.ui.packagequery;

public enum ThemeMode {
    /** 夜间模式 */
    NIGHT,
    /** 正常模式 */
    NORMAL,
    GREEN,
    RED,
}
