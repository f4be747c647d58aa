/*
 * Availability derived from a pass's status: missing, active and preview map to AVAILABLE.
 */
package com.opera.max.core.update;

public enum PassAvailability {
    AVAILABLE,
    UNAVAILABLE,
    HIDDEN;

    public final boolean isUnavailable() {
        return this == UNAVAILABLE;
    }

    public final boolean isHidden() {
        return this == HIDDEN;
    }
}
