package com.opera.max.core.config;

/**
 * Posted when a SIM slot's traffic plan information changes.
 */
public class PlanInfoChangedEvent {
}
