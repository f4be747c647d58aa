/*
 * Carries DataPlanManager's boundary flag bits: 1 day, 2 cycle, 4 month.
 */
package com.opera.max.core.web;

public final class CycleChangeEvent {
    public int priority = 2;
    public int flags;

    public CycleChangeEvent(int flags) {
        this.flags = flags;
    }
}
