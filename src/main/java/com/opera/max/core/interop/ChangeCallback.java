/*
 * Notice of a change with no details, delivered through CallbackRegistry.
 */
package com.opera.max.core.interop;

public interface ChangeCallback {
    void onChanged();
}
