package com.opera.max.core.web;

/**
 * Told when the app list of ApplicationManager changes.
 */
public interface AppChangeListener {
    void onAppChanged(ApplicationManager manager);
}
