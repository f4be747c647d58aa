package com.opera.max.core.update;

public enum PassState {
    PASS_INACTIVE,
    PASS_ACTIVE,
    PASS_EXPIRING_SOON,
    PASS_EXPIRED;

    /**
     * Expiring-soon passes still count as active.
     */
    public final boolean isActive() {
        return this == PASS_ACTIVE || this == PASS_EXPIRING_SOON;
    }

    public final boolean isExpired() {
        return this == PASS_EXPIRED;
    }
}
