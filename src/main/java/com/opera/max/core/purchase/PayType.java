/*
 * String constants for the only two pay types accepted by PurchaseManager.purchase.
 */
package com.opera.max.core.purchase;

public final class PayType {
	public static String ALIPAY = "alipay";
	public static String WEIXIN = "weixin";
}
