/*
 * Immutable carrier of a call state code and its incoming number, both set once at construction.
 */
package com.opera.max.core.web;

public final class CallStateEvent {
    public final int state;
    public final String incomingNumber;

    public CallStateEvent(int state, String incomingNumber) {
        this.state = state;
        this.incomingNumber = incomingNumber;
    }
}
