/*
 * Single callback a host implements to handle a requested back navigation.
 */
package com.opera.max.ui.packagequery;

public interface BackHandler {
    void onBackRequested();
}
