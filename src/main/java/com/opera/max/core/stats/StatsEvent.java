package com.opera.max.core.stats;

/**
 * Posted on the event bus once the usage statistics store is open.
 */
public class StatsEvent {
}
