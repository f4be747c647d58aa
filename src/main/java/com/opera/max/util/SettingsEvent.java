package com.opera.max.util;

/**
 * Posted on the event bus when a user setting shown on a settings screen changes.
 */
public class SettingsEvent {
}
