/*
 * sendPayRequest copies fields from payload; the type field is not read by WeixinHandler.
 */
package com.opera.max.core.pay;

import org.json.JSONObject;

public final class WeixinPayRequest {

    public String type;
    public JSONObject payload;

}
