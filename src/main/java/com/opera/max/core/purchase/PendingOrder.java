/*
 * Pairs a purchase request with the server's JSON reply; the manager keeps it so queryOrder can
 * reuse the reply's trade number.
 */
package com.opera.max.core.purchase;

import org.json.JSONObject;

final class PendingOrder {
	final PurchaseRequest request;
	final JSONObject response;

	PendingOrder(PurchaseRequest request, JSONObject response) {
		this.request = request;
		this.response = response;
	}
}
