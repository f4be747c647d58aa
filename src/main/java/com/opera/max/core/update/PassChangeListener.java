package com.opera.max.core.update;

/**
 * A listener notified by the {@link PassManager} when a pass's state changes.
 */
public interface PassChangeListener {

    /**
     * Called when the state of a pass has changed.
     *
     */
    void onPassStateChanged(Pass pass, PassState state);
}
