package com.opera.max.core.config;

/**
 * Posted when the app's online configuration changes.
 */
public class ConfigEvent {
}
