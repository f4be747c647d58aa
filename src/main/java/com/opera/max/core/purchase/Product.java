/*
 * One purchasable product, as parsed from the product-list reply by ProductListCallback.
 */
package com.opera.max.core.purchase;

public final class Product {
	public String productId;
	public String title;
	public String desc;
	public double originalPrice;
	public double fee;
}
