/*
 * Holds one FeatureState in a final field set at construction.
 */
package com.opera.max.core.util;

public final class StateHolder {
    public final FeatureState state;

    public StateHolder(FeatureState state) {
        this.state = state;
    }
}
