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

    /** The pass's apps get its rules while it is active. */
    public final boolean isEnabled() {
        return isActive();
    }

    public final boolean isFinished() {
        return isExpired();
    }

    /** Moved on from inactive: activated or used up. */
    public final boolean isChanged() {
        return this != PASS_INACTIVE;
    }

    public final boolean isSuccess() {
        return this != PASS_EXPIRED;
    }

    /** Every move but into expiring-soon changes which apps the passes cover. */
    public final boolean requiresRefresh() {
        return this != PASS_EXPIRING_SOON;
    }
}
