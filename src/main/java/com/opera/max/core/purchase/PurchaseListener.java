/*
 * Interface the manager's callbacks report to, with one method per kind of result, each carrying
 * an integer status code.
 */
package com.opera.max.core.purchase;

import java.util.List;

public interface PurchaseListener {
	public void onStatus(int status);

	public void onOrder(int status, Order order);

	public void onProductList(int status, ProductList productList);

	public void onOrderList(int status, List<Order> ordersList);
}
