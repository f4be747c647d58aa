package com.opera.max.ui.pulltorefresh;

/**
 * The axis a refresh header lies along.
 */
public enum Orientation {
    VERTICAL,
    HORIZONTAL
}
