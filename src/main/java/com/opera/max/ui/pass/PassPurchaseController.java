/*
 * Drives buying a pass and then activating it, reporting progress to a PurchaseStatusListener.
 * startPurchase stores the order and moves the state to BUY. A free order goes straight to an
 * OrderManager whose results arrive through PaymentResultListener, while a paid order opens the
 * pass sell screen and its results are handled by onPaymentResult. A success on either path calls
 * activate, which moves to ACTIVE and asks the activation service to register the order, with
 * ServerCheckCallback and PassActivationListener carrying the outcome back to the view.
 */
package com.opera.max.ui.pass;

import android.net.NetworkInfo;
import android.text.TextUtils;

import com.opera.max.core.purchase.OrderListener;
import com.opera.max.core.purchase.OrderManager;
import com.opera.max.core.purchase.PurchaseRequest2;
import com.opera.max.core.update.StatusManager;
import com.opera.max.core.web.ConnectivityReceiver;
import com.opera.max.ui.v6.passsell.PassInfo;
import com.opera.max.ui.v6.passsell.PassSellMainActivity;

public final class PassPurchaseController {

    private final PassBaseActivity activity;
    private final OrderListener paymentListener = new PaymentResultListener(this);
    final PurchaseStatusListener view;
    /**
     * Set by startPurchase; activate and PaymentResultListener read it, so startPurchase must run
     * before any result arrives.
     */
    PassOrder order;
    /**
     * NONE until a purchase starts, BUY while payment results are awaited, ACTIVE once activation
     * begins; payment results are ignored outside BUY.
     */
    PurchaseState state;
    /**
     * Created on the first free order and then reused, with the same listener, for later free
     * orders.
     */
    private OrderManager payment;
    /**
     * Assigned only in activate and never cleared, so this controller starts at most one
     * activation.
     */
    private ActivationTask activation;

    public PassPurchaseController(PassBaseActivity activity, PurchaseStatusListener view) {
        this.activity = activity;
        state = PurchaseState.NONE;
        this.view = view;
    }

    /**
     * Start purchase process
     */
    final void startPurchase(PassOrder order) {
        this.order = order;

        state = PurchaseState.BUY;

        // An exact comparison with 0 picks the path; PaymentResultListener uses the same test to
        // accept results only for free orders.
        if (order.price == 0) {
            /*
             *  Free passes are ordered directly.
             */
            PurchaseRequest2 request = new PurchaseRequest2();
            // The free and paid paths map fields the same way: productId to couponId, productType
            // to receiverNo, orderId to passId.
            request.couponId = order.productId;
            request.receiverNo = order.productType;
            request.passId = order.orderId;

            if (payment == null) {
                payment = new OrderManager();
                payment.setListener(paymentListener);
            }
            payment.startPurchase(request);
        } else {
            /*
             *  Paid passes go through the pass sell screen.
             */
            PassInfo pass = new PassInfo();
            pass.couponId = order.productId;
            pass.receiverNo = order.productType;
            pass.passId = order.orderId;
            pass.desc = order.currency;
            pass.name = order.productName;
            pass.price = order.price;
            pass.marketPrice = order.originalPrice;

            PassSellMainActivity.start(activity, pass, 42);
        }

        // The view is told to refresh on both paths, after the state has become BUY.
        view.onUpdate();
    }

    /*
     * Receive payment result
     */
    public final void onPaymentResult(int result, String orderId, String message) {
        // Results that arrive before startPurchase, or after activation has begun, are dropped.
        if (state != PurchaseState.BUY) {
            return;
        }
        PurchaseStatus status;
        switch (result) {
            // 1000 reports success and starts activation; 1001 reports an ongoing purchase and,
            // when an order id is given, notifies the status manager; every other code reports
            // failure.
            case 1000:
                status = PurchaseStatus.SUCCESS;
                view.onPurchaseStatus(orderId, message, status);
                activate();
                break;
            case 1001:
                view.onPurchaseStatus(orderId, message, PurchaseStatus.ONGOING);
                if (!TextUtils.isEmpty(orderId)) {
                    StatusManager.getInstance().notifyStore(orderId);
                }
                break;
            default:
                view.onPurchaseStatus(orderId, message, PurchaseStatus.FAILED);
                break;
        }
    }

    /**
     * Start activation process
     */
    final void activate() {
        // Once a task exists, further calls do nothing, so repeated success results cannot start a
        // second activation.
        if (activation == null) {
            activation = new ActivationTask(order.orderId, new PassActivationListener(this));
            state = PurchaseState.ACTIVE;
            ActivationTask task = activation;
            ServerCheckCallback callback = new ServerCheckCallback(task);
            NetworkInfo info = ConnectivityReceiver.getInstance().getCurrentNetworkInfo();
            // Registration is only attempted on a connected network; no network, or addEntry
            // returning false, fails at once, which the view receives as
            // onActivationChanged(false).
            if (info != null && info.isConnected() && task.service.addEntry(task.orderId, callback)) {
                // onPending does nothing, so the view hears nothing until ServerCheckCallback
                // reports a result.
                task.listener.onPending();
            } else {
                task.listener.onFailed();
            }
        }
    }

}
