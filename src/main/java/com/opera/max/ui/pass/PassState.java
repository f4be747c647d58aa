/*
 * Activation state of a pass, with helpers that test for the activated and activating values.
 */
package com.opera.max.ui.pass;

public enum PassState {
    NONE,
    ACTIVED,
    ACTIVING;

    public final boolean isActived() {
        return this == ACTIVED;
    }

    public final boolean isActiving() {
        return this == ACTIVING;
    }
}
