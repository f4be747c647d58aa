/*
 * Handler task whose run posts the expiry notifications through the controller, which cancels it
 * in stop.
 */
package com.opera.max.ui.v2.pass;

import com.opera.max.core.util.HandlerTask;

final class PassRefreshTask extends HandlerTask {
    final PassExpirationNotificationControl control;

    PassRefreshTask(PassExpirationNotificationControl control) {
        this.control = control;
    }

    @Override
    protected final void run() {
        control.refreshNotifications();
    }
}
