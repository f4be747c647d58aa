package com.opera.max.core.web;

/**
 * The networks whose use is tracked and blocked apart.
 */
public enum NetworkType2 {
    MOBILE,
    WIFI,
    ;
}
