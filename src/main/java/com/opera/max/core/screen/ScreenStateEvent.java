/*
 * Empty event type with no data that ScreenLockHandler posts on EventBus.
 */
package com.opera.max.core.screen;

public final class ScreenStateEvent {
}
