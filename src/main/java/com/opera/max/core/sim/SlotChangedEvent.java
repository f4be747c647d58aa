package com.opera.max.core.sim;

/**
 * Posted when the settings of a SIM slot's traffic package change.
 */
public class SlotChangedEvent {
    public final int slotId;

    public SlotChangedEvent(int slotId) {
        this.slotId = slotId;
    }
}
