/*
 * Declares an empty interface with no members; it only marks the types that implement it.
 */
package com.opera.max.ui.v5.trafficsell;

public interface SellMarker {
}
