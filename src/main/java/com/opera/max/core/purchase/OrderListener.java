/*
 * Callbacks through which OrderManager reports a new order's trade number and integer result
 * codes.
 */
package com.opera.max.core.purchase;

public interface OrderListener {
    void onMessage(String tradeNo);

    void onResult(int result);

    /**
     * Used by order queries; the OrderInfo passed here is never null.
     */
    void onResult(int result, OrderInfo orderInfo);
}
