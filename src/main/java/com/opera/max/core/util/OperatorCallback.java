/*
 * Receives an OperatorQueryTask's outcome on the main thread.
 */
package com.opera.max.core.util;

public interface OperatorCallback {
    void onSuccess(String operator);

    void onFailure();
}
