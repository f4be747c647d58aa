/*
 * orderInfo is handed to the SDK, and orderNo must equal the out_trade_no returned in the result.
 */
package com.opera.max.core.pay;

public final class PayOrder {

    public String orderNo;
    public String orderInfo;
}
