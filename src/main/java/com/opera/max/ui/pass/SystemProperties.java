package com.opera.max.ui.pass;

/**
 * All the package settings of one slot, as the slot's settings screen shows them.
 */
public class SystemProperties extends PackageSettingsFragment {

    public static SystemProperties newInstance(int slotId) {
        SystemProperties fragment = new SystemProperties();
        fragment.slotId = slotId;
        return fragment;
    }

    public final boolean canGoBack() {
        return canExit();
    }
}
