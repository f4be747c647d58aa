/*
 * Mutable rx/tx byte pair, used both for fresh readings and for stored per-uid baselines.
 */
package com.opera.max.core.web;

final class TrafficCounters {
    public long rxBytes = 0;
    public long txBytes = 0;

    TrafficCounters() {
    }
}
