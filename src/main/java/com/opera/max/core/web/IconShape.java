/*
 * Icon shapes on offer; ROUND is the only value.
 */
package com.opera.max.core.web;

public enum IconShape {
    ROUND,
    ;
}
