package com.opera.max.core.web;

/**
 * Asks the UI to warn about the network.
 */
public final class WarningEvent {
}
