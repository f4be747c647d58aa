package com.opera.max.core.util;

/**
 * Turns one value into another.
 */
public interface Converter {
    Object apply(Object value);
}
