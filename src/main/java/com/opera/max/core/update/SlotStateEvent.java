/*
 * Event posted with online=true when the overall slot state has stayed at 0.
 */
package com.opera.max.core.update;

public final class SlotStateEvent {
    public final boolean online;
    public SlotStateEvent(boolean online) {
        this.online = online;
    }
}
