/*
 * Pairs a purchase request with the buy response that accepted it. OrderManager reads payType from
 * the request and trade_no and the payment payloads from the response.
 */
package com.opera.max.core.purchase;

import org.json.JSONObject;

final class PendingOrder2 {
    final PurchaseRequest2 request;
    final JSONObject response;

    PendingOrder2(PurchaseRequest2 purchaseRequest, JSONObject jsonObject) {
        this.request = purchaseRequest;
        this.response = jsonObject;
    }
}
