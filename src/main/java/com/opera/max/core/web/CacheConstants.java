package com.opera.max.core.web;

/**
 * Shared by the app cache classes.
 */
final class CacheConstants {
    private CacheConstants() {
    }
}
