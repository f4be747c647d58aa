/*
 * Request levels ordered by ordinal, where a later constant outranks earlier ones.
 */
package com.opera.max.core.update;

public enum UpdatePriority {
    DEFAULT, ASAP, NOW
}
