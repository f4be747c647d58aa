/*
 * Running totals of received, extra and sent bytes built up through add; getFirst, getMiddle and
 * getLast return the same values as getRxBytes, getExtraBytes and getTxBytes.
 */
package com.opera.max.core.interop;

/**
 * Received, extra and sent bytes, summed.
 */
public final class ExtendedUsage {
    private long rxBytes;
    private long extraBytes;
    private long txBytes;

    /**
     * Each call adds to the totals: 10 then -4 extra gives 6.
     */
    public final void add(long rx, long extra, long tx) {
        rxBytes += rx;
        extraBytes += extra;
        txBytes += tx;
    }

    public final long getFirst() {
        return rxBytes;
    }

    public final long getMiddle() {
        return extraBytes;
    }

    public final long getLast() {
        return txBytes;
    }

    public final long getRxBytes() {
        return rxBytes;
    }

    public final long getExtraBytes() {
        return extraBytes;
    }

    public final long getTxBytes() {
        return txBytes;
    }
}
