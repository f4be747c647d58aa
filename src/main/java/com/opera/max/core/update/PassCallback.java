/*
 * Receives a pass id together with its activation result.
 */
package com.opera.max.core.update;

public interface PassCallback {
    void onResult(String str, ActivationResult activationResult);
}
