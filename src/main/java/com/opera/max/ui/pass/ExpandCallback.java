/*
 * Callback pair notified when an expandable section opens or when it closes.
 */
package com.opera.max.ui.pass;

public interface ExpandCallback {

    void onExpand();

    void onCollapse();

}
