/*
 * Single-constant enum used as the key type of the EnumMap field in EventBus.
 */
package com.opera.max.core.util;

public enum EventChannel {
    Main;
}
