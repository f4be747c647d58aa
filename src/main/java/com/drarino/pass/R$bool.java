/*
 * Holds the IDs of two boolean resources, at 0x7f0c0000 and 0x7f0c0001.
 */
package com.drarino.pass;

public final class R$bool{
    public static final int default_circle_indicator_centered=0x7f0c0000;
    public static final int default_circle_indicator_snap=0x7f0c0001;
}
