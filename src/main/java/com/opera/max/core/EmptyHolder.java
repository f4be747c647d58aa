/*
 * Declares an empty final class that has no fields or methods.
 */
package com.opera.max.core;

public final class EmptyHolder {
}
