/*
 * Modes a top view state reports, either Empty or Normal.
 */
package com.opera.max.ui.pass;

public enum TopViewMode {
    Empty,
    Normal
}
