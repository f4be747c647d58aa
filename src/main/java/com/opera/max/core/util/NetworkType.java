package com.opera.max.core.util;

/**
 * Ordinals are written to the stats file, so reordering breaks saved data.
 */
public enum NetworkType {
    CELLULAR, NO_NETWORK, WIFI
}
