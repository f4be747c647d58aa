/*
 * Three feature states; fromValues maps a null or empty array to Disabled and any other array to
 * Enabled, never to Unknown.
 */
package com.opera.max.core.util;

public enum FeatureState {
    Unknown,
    Disabled,
    Enabled;

    public static FeatureState fromValues(String[] feature) {
        return feature != null && feature.length > 0 ? FeatureState.Enabled
                : FeatureState.Disabled;
    }
}
