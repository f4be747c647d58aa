/*
 * Turns the outcome of an Alipay payment into a status code for the manager's listener, then posts
 * the raw Alipay result string to the upload endpoint. Each branch clears the manager's
 * purchaseTask before notifying, so a later purchase call finds no finished request to cancel. The
 * upload reuses the manager's uploadTask slot, cancelling any earlier upload first. Its reply goes
 * to UploadCallback on the main-thread handler.
 */
package com.opera.max.core.purchase;

import android.text.TextUtils;

import com.opera.max.core.pay.AlipayCallback;
import com.opera.max.core.pay.AlipayStatus;
import com.opera.max.core.util.AsyncHttpTask;
import com.opera.max.core.util.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

final class AlipayPayCallback implements AlipayCallback {
	final PurchaseManager manager;

	AlipayPayCallback(PurchaseManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onResult(AlipayStatus status, String rawResult) {
		// SUCCESS maps to 1000, ONGOING to 2000, CANCELED to 2002 and NETWORK_ERROR to 1001; any
		// other status falls to 2001.
		switch (status) {
			case SUCCESS:
				manager.purchaseTask = null;
				if (manager.listener != null) {
					manager.listener.onStatus(1000);
				}
				break;
			case ONGOING:
				manager.purchaseTask = null;
				if (manager.listener != null) {
					manager.listener.onStatus(2000);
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

		// Report the raw Alipay result back to the server
		if (!TextUtils.isEmpty(rawResult)) {
			// A null or empty raw result skips the upload, and the listener has already been told
			// the status either way. Only one upload runs at a time, so one still in flight is
			// cancelled before the slot is replaced.
			if (manager.uploadTask != null) {
				manager.uploadTask.cancel();
			}

			manager.uploadTask = new AsyncHttpTask(manager.activity, PurchaseManager.URL_UPLOAD_ALIPAY);
			manager.uploadTask.setMethod(HttpMethod.POST);
			manager.uploadTask.disableCompression();
			JSONObject body = manager.buildCommonParams();
			try {
				body.put("alipay_raw_result", rawResult);
			} catch (JSONException e1) {
				// If the raw result can't be added, the method returns before setBody, and the new
				// uploadTask stays in the slot without being started.
				return;
			}
			manager.uploadTask.setBody(body.toString());
			manager.uploadTask.setListener(new UploadCallback(manager), manager.mainHandler);
			manager.uploadTask.startWithTimeout(10 * 1000);
		}
	}
}
