/*
 * Translates OrderManager result codes for free orders into PurchaseStatus values for the
 * controller's view, and starts activation on success. The order id comes from an earlier
 * onMessage call and is kept until a result arrives; if no message came first, null is reported.
 */
package com.opera.max.ui.pass;

import com.opera.max.core.purchase.OrderInfo;
import com.opera.max.core.purchase.OrderListener;

final class PaymentResultListener implements OrderListener {

    final PassPurchaseController controller;
    private String orderId;

    PaymentResultListener(PassPurchaseController controller) {
        this.controller = controller;
    }

    @Override
    public final void onResult(int result) {
        // Only free orders in the BUY state are handled here; paid orders report through
        // PassPurchaseController.onPaymentResult.
        if (controller.state != PurchaseState.BUY ||
                controller.order.price != 0) {
            return;
        }
        PurchaseStatus status = PurchaseStatus.FAILED;
        // Unlisted codes, such as 1001, map to FAILED, whereas onPaymentResult treats 1001 as
        // ongoing.
        switch (result) {
            case 1000:
                status = PurchaseStatus.SUCCESS;
                break;
            case 2202:
                status = PurchaseStatus.REPEATED;
                break;
            case 2204:
                status = PurchaseStatus.ORDERS_EXCEED_MAXNUM;
                break;
            case 2101:
                status = PurchaseStatus.PRODUCTS_EXPIRED;
                break;
            case 2102:
                status = PurchaseStatus.PRODUCTS_DISABLED;
                break;
            default:
                status = PurchaseStatus.FAILED;
                break;
        }

        controller.view.onPurchaseStatus(orderId, null, status);

        // Only SUCCESS leads to activation; REPEATED and the other statuses are only reported to
        // the view.
        if (status.isSuccess()) {
            controller.activate();
        }
    }

    @Override
    public final void onResult(int result, OrderInfo orderInfo) {
    }

    @Override
    public final void onMessage(String orderId) {
        this.orderId = orderId;
    }
}
