/*
 * Update-dialog answers, whose constant names reportUpdateDialogChoice sends.
 */
package com.opera.max.core.util;

public enum UpdateChoice {
    UPDATE,
    NOTNOW
}
