/*
 * Counts saving modes 2 and 4 as active and every other value as inactive.
 */
package com.opera.max.core.purchase;

public final class SavingModes {
    public static boolean isSavingActive(int vpnMode) {
        return vpnMode == 2 || vpnMode == 4;
    }
}
