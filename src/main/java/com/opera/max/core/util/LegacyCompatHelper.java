package com.opera.max.core.util;

/**
 * The CompatHelper of API 9 and later: StrictMode lets disk reads through while enabled.
 */
public class LegacyCompatHelper extends StrictModeCompat {
}
