package com.opera.max.ui.v2;

import android.app.Fragment;

/**
 * A settings fragment for one SIM slot. The host asks canExit before leaving.
 */
public abstract class SpecifyFragment extends Fragment {

    protected int slotId;

    public boolean canExit() {
        return true;
    }
}
