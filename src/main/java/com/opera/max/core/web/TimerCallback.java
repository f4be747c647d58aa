/*
 * Receives ticks; CallbackHandler calls onTick each time it runs.
 */
package com.opera.max.core.web;

public interface TimerCallback {
    public abstract void onTick();
}
