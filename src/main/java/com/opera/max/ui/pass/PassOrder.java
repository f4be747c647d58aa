/*
 * Mutable order description that PassPurchaseController maps onto either a free-order request or
 * the pass sell screen.
 */
package com.opera.max.ui.pass;

public final class PassOrder {
    public String productId;
    public String productType;
    public String orderId;
    public String productName;
    public String currency;
    public double price;
    public double originalPrice;
}
