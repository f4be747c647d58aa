package com.opera.max.ui.pass;

public interface PurchaseStatusListener {

    /**
     * Called when the purchase status changes
     */
    void onPurchaseStatus(String orderId, String message, PurchaseStatus status);

    /**
     * Fired once per startPurchase, right after the free or paid flow has been launched.
     */
    void onUpdate();

    /**
     * true after a successful server check; false on failure or when no network is connected.
     */
    void onActivationChanged(boolean activated);

}
