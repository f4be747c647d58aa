/*
 * Receives WeixinHandler's status for a response to the pending pay request.
 */
package com.opera.max.core.pay;

public interface WeixinPayListener {

    public void onResult(WeixinPayStatus status);

}
