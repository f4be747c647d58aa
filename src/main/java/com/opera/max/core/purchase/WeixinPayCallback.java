/*
 * Maps a Weixin payment result onto the listener's status codes, clearing purchaseTask first in
 * every branch, in the same way Alipay results are handled.
 */
package com.opera.max.core.purchase;

import com.opera.max.core.pay.WeixinPayListener;
import com.opera.max.core.pay.WeixinPayStatus;

final class WeixinPayCallback implements WeixinPayListener {
	final PurchaseManager manager;

	WeixinPayCallback(PurchaseManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onResult(WeixinPayStatus status) {
		// SUCCESS gives 1000, CANCELED 2002, NETWORK_ERROR 1001 and any other status 2001. Unlike
		// the Alipay path there is no 2000 case and no result upload.
		switch (status) {
			case SUCCESS:
				manager.purchaseTask = null;
				if (manager.listener != null) {
					manager.listener.onStatus(1000);
				}
				break;
			case CANCELED:
				manager.purchaseTask = null;
				if (manager.listener != null) {
					manager.listener.onStatus(2002);
				}
				break;
			case NETWORK_ERROR:
				manager.purchaseTask = null;
				if (manager.listener != null) {
					manager.listener.onStatus(1001);
				}
				break;
			default:
				manager.purchaseTask = null;
				if (manager.listener != null) {
					manager.listener.onStatus(2001);
				}
				break;
		}
	}
}
