/*
 * Holds the single integer resource id: type byte 0x0d, entry zero.
 */
package com.drarino.pass;

public final class R$integer {
    public static final int default_circle_indicator_orientation = 0x7f0d0000;
}
