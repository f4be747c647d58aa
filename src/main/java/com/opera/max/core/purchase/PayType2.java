/*
 * String constants that OrderManager compares against PurchaseRequest2.payType with equals.
 */
package com.opera.max.core.purchase;

public final class PayType2 {
    public static String alipay;
    public static String weixin;

    static {
        PayType2.alipay = "alipay";
        PayType2.weixin = "weixin";
    }
}
