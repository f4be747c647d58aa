/*
 * Event with a message and a success flag; UpgradeManager's onEventMainThread receives it through
 * EventBus and rechecks its stored profile.
 */
package com.opera.max.core.upgrade;

public final class UpgradeEvent {

    public final String message;
    public final boolean succeeded;

    public UpgradeEvent(final String message, final boolean succeeded) {
        this.message = message;
        this.succeeded = succeeded;
    }
}
