/*
 * Bundles everything one activation attempt needs: the order id to register, the listener to
 * notify and the activation service.
 */
package com.opera.max.ui.pass;

import com.opera.max.core.update.PassActivation;
import com.opera.max.core.update.ServerActivation;

final class ActivationTask {

    final String orderId;
    final PassActivation service;
    final ActivationListener listener;

    public ActivationTask(String orderId, ActivationListener listener) {
        super();
        this.orderId = orderId;
        // Each task gets its own new ServerActivation, so the service is not shared between tasks.
        this.service = new ServerActivation();
        this.listener = listener;
    }
}
