/*
 * Callback fired when any input to the bypass decision may have changed.
 */
package com.opera.max.core.web;

public interface DirectModeListener {
    public void onChanged();
}
