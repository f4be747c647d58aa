/*
 * A class with no state and only a public no-argument constructor.
 */
package com.opera.max.core.util;

public final class EmptyHolder {
    public EmptyHolder() {

    }
}
