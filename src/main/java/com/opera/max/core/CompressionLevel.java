/*
 * Lists compression levels from none to high; UserSettings converts these ordinals to stored
 * indices.
 */
package com.opera.max.core;

public enum CompressionLevel {
    NO_COMPRESS, LOW, NORMAL, HIGH
}
