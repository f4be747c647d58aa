/*
 * Running totals of received and sent bytes; getFirst and getLast return the same values as
 * getRxBytes and getTxBytes.
 */
package com.opera.max.core.interop;

/**
 * Received and sent bytes, summed.
 */
public final class TrafficCounter {
    private long rxBytes;
    private long txBytes;

    /**
     * Each call adds to the totals: 10 then 5 received gives 15.
     */
    public final void add(long rx, long tx) {
        rxBytes += rx;
        txBytes += tx;
    }

    public final long getFirst() {
        return rxBytes;
    }

    public final long getLast() {
        return txBytes;
    }

    public final long getRxBytes() {
        return rxBytes;
    }

    public final long getTxBytes() {
        return txBytes;
    }
}
