/*
 * Empty interface with no methods; GeoLocator only stores an instance in its public listener
 * field.
 */
package com.opera.max.core.util;

public interface GeoListener {
}
