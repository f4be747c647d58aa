/*
 * Two constants, MANUALLy and AUTO, naming how a change was made.
 */
package com.opera.max.core.util;

public enum ChangeMode {
    MANUALLy,
    AUTO
}
