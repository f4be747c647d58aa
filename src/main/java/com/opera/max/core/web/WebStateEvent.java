/*
 * Event carrying an enabled flag; only this package can create it.
 */
package com.opera.max.core.web;

public final class WebStateEvent {

    public final boolean enabled;

    /*package*/ WebStateEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
