/*
 * Ids of four plural strings, read with Resources.getQuantityString, which picks a text form from
 * the count passed.
 */
package com.drarino.pass;

public final class R$plurals {
    public static final int v2_plurals_days = 2131427328;
    public static final int v2_plurals_hours = 2131427329;
    public static final int v2_plurals_minutes = 2131427330;
    public static final int v2_plurals_seconds = 2131427331;
}
