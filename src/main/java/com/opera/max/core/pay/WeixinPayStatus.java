/*
 * WeixinHandler maps code 0 to SUCCESS, -2 to CANCELED, -3 to NETWORK_ERROR and any other code to
 * FAILED.
 */
package com.opera.max.core.pay;

public enum WeixinPayStatus {
    SUCCESS,
    CANCELED,
    NETWORK_ERROR,
    FAILED
}
