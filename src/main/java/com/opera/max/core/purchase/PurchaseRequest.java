/*
 * Input to purchase: the chosen product, a PayType value and an eleven-digit phone.
 */
package com.opera.max.core.purchase;

public final class PurchaseRequest {
	public Product product;
	public String payType;
	public String phone;
}
