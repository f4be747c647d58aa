package com.opera.max.core.config;

/**
 * Posted when the operator setting is stored; changed tells whether it differs from before.
 */
public class OperatorChangedEvent {
    public final String operator;
    public final boolean changed;

    public OperatorChangedEvent(String operator, boolean changed) {
        this.operator = operator;
        this.changed = changed;
    }
}
