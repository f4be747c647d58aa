/*
 * Declares an empty final class with no fields or methods.
 */
package com.opera.max.ui.base;

public final class TrafficTypeMap {
}
