package com.opera.max.core.web;

/**
 * The uid that used the most traffic in a sample, with its byte deltas.
 */
public final class UidEvent {
    public final int uid;
    public final long rxDelta;
    public final long txDelta;

    public UidEvent(int uid, long rxDelta, long txDelta) {
        this.uid = uid;
        this.rxDelta = rxDelta;
        this.txDelta = txDelta;
    }
}
