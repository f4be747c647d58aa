/*
 * Carries whether a pass activation request succeeded, for event bus subscribers.
 */
package com.opera.max.core.update;

public final class ActivationEvent {
    public final boolean success;

    public ActivationEvent(boolean arg) {
        this.success = arg;
    }
}
