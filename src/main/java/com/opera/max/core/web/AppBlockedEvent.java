package com.opera.max.core.web;

/**
 * Posted when traffic of a blocked app was stopped.
 */
public final class AppBlockedEvent {
    public final int appId;

    public AppBlockedEvent(int appId) {
        this.appId = appId;
    }
}
