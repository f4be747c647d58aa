package com.opera.max.core.config;

/**
 * Posted when the server the app talks to changes.
 */
public class ServerEvent {
}
