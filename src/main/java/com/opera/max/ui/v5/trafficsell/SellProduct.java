/*
 * Copies the chosen Product's id, title, description, fee and original price, together with the
 * operator and the phone number, into one Serializable value so it can travel in fragment
 * arguments. Every field is fixed at construction except name, which is set afterwards.
 */
package com.opera.max.ui.v5.trafficsell;

import com.opera.max.core.purchase.Product;

import java.io.Serializable;

/**
 * The product chosen on the main page together with the number it is bought for; it travels to
 * PaymentFragment in the arguments.
 */
public final class SellProduct implements Serializable {

	private final String productId;
	private final String title;
	private final String description;
	/**
	 * Both prices are copied from the product unchanged, as doubles.
	 */
	private final double fee;
	private final double originalPrice;
	private final String operator;
	private final String phone;
	/**
	 * Stays null until setName is called.
	 */
	private String name;

	public SellProduct(Product product, String operator, String phone) {
		productId = product.productId;
		title = product.title;
		description = product.desc;
		fee = product.fee;
		originalPrice = product.originalPrice;
		this.operator = operator;
		this.phone = phone;
	}

	public String getProductId() {
		return productId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public double getFee() {
		return fee;
	}

	public double getOriginalPrice() {
		return originalPrice;
	}

	public String getOperator() {
		return operator;
	}

	public String getPhone() {
		return phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
