/*
 * Callback contract through which one activation attempt reports that it is pending, succeeded or
 * failed.
 */
package com.opera.max.ui.pass;

interface ActivationListener {

    void onPending();
    void onActivated();
    void onFailed();

}
