/*
 * Dialog kinds; only the blocked dialog is defined.
 */
package com.opera.max.core.util;

public enum DialogType {
    BLOCKED_DIALOG
}
