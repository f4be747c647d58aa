/*
 * Holds the pending orders that share one pass id, starting with the order that created the group.
 */
package com.opera.max.core.update;

import java.util.ArrayList;
import java.util.List;

final class PurchaseGroup {
	List<PendingOrder> purchases;
	String sku;

	public PurchaseGroup(PendingOrder order) {
		this.sku = order.passId;
		this.purchases = new ArrayList<PendingOrder>();
		this.purchases.add(order);
	}
}
