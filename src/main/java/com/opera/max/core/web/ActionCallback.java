/*
 * Single no-argument callback that ActionDispatcher runs through an ActionTask when it notifies.
 */
package com.opera.max.core.web;

public interface ActionCallback {
    void onAction();
}
