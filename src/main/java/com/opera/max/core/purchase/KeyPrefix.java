/*
 * Builds preference keys by joining a constant's name with a slot number, e.g. CODE and 0 give
 * "CODE0".
 */
package com.opera.max.core.purchase;

enum KeyPrefix {
    PROV,
    BRAND,
    CODE;

    final String key(int slot) {
        return name() + String.valueOf(slot);
    }
}
