/*
 * Outcomes reported to PurchaseStatusListener; only SUCCESS leads the controller and
 * PaymentResultListener to start activation.
 */
package com.opera.max.ui.pass;

public enum PurchaseStatus {
    SUCCESS,
    ONGOING,
    REPEATED,
    ORDERS_EXCEED_MAXNUM,
    PRODUCTS_EXPIRED,
    PRODUCTS_DISABLED,
    FAILED;

    final boolean isSuccess() {
        return this == SUCCESS;
    }

    final boolean isOngoing() {
        return this == ONGOING;
    }
}
