package com.opera.max.ui.notifier;

/**
 * Event for Notifier
 */
public final class NotifierEvent {
}
