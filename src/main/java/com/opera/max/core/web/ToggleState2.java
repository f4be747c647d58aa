/*
 * Two-valued on/off state; isEnabled is true only for ENABLED.
 */
package com.opera.max.core.web;

public enum ToggleState2 {
    ENABLED,
    DISABLED,
    ;

    public final boolean isEnabled() {
        return this == ToggleState2.ENABLED;
    }
}
