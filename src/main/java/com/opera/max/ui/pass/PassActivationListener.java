/*
 * Relays activation outcomes to the controller's PurchaseStatusListener: success sends true,
 * failure sends false, and pending sends nothing, so the view hears nothing until a final result.
 */
package com.opera.max.ui.pass;

final class PassActivationListener implements ActivationListener {

    final PassPurchaseController controller;

    PassActivationListener(PassPurchaseController controller) {
        this.controller = controller;
    }

    @Override
    public final void onPending() {
    }

    @Override
    public final void onActivated() {
        controller.view.onActivationChanged(true);
    }

    @Override
    public final void onFailed() {
        controller.view.onActivationChanged(false);
    }
}
