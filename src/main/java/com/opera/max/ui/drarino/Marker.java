/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.opera.max.ui.drarino;

public interface Marker {
}
