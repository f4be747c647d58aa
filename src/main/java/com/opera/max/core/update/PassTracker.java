package com.opera.max.core.update;

/**
 * Held by PassManager and handed out through getPassTracker; nothing in the app calls a member of it.
 */
public final class PassTracker {
}
