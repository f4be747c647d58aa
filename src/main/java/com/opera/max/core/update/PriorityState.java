/*
 * Holds the updater's current priority, which starts at DEFAULT. raisePriority only moves it
 * upward in enum order; ChannelUpdater2 lowers it by writing the field directly.
 */
package com.opera.max.core.update;

public final class PriorityState {
    protected PriorityState() {
        priority = UpdatePriority.DEFAULT;
    }

    public final void raisePriority(UpdatePriority updatePriority) {
        if (updatePriority.ordinal() > priority.ordinal()) {
            priority = updatePriority;
        }
    }

    final boolean isAtLeast(UpdatePriority updatePriority) {
        return priority.ordinal() >= updatePriority.ordinal();
    }

    UpdatePriority priority;
}
