/*
 * Input to OrderManager.startPurchase. Null fields are sent as defaults, and couponId selects the
 * endpoint.
 */
package com.opera.max.core.purchase;

public final class PurchaseRequest2 {
    public String couponId;
    public String passId;
    public String payType;
    public String receiverNo;
}
