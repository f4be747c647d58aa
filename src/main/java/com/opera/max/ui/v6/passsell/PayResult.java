/*
 * Result code and order details that PassSellMainActivity.finish returns to its caller.
 */
package com.opera.max.ui.v6.passsell;

import com.opera.max.core.purchase.OrderInfo;

public final class PayResult {
    int resultCode;
    OrderInfo detail;
}
