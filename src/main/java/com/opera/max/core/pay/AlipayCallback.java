/*
 * Receives AlipayManager's mapped status on the main looper, together with the SDK's unparsed
 * result string.
 */
package com.opera.max.core.pay;

public interface AlipayCallback {

    public void onResult(AlipayStatus status, String message);

}
