/*
 * SavingManager calls onModeChanged with vpnMode and onModeReset with savingMode.
 */
package com.opera.max.core.purchase;

public interface SavingModeListener {
    void onModeChanged(int mode);

    void onModeReset(int mode);
}
