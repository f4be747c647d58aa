/*
 * Plain mutable holder for a kind value and for received, sent and total byte counts.
 */
package com.opera.max.core.purchase;

public final class TrafficRecord {
    public int kind;
    public long rxBytes;
    public long txBytes;
    public long totalBytes;
}
