package com.opera.max.core.web;

/**
 * Posted when the apps' tracking or blocking state changes.
 */
public final class AppListChangeEvent {
}
