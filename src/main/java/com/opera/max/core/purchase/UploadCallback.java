/*
 * Receives the reply to the Alipay raw-result upload. For a 200 reply it parses the body and reads
 * its result code. No listener is notified on any path, and the manager's uploadTask slot is left
 * as it is.
 */
package com.opera.max.core.purchase;

import com.opera.max.core.util.HttpCallback;

import org.json.JSONException;

final class UploadCallback implements HttpCallback {
	final PurchaseManager manager;
	int statusCode;

	UploadCallback(PurchaseManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onStatus(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public final void onData(byte[] data, int start, int length) {
		if (statusCode == 200) {
			try {
				String rawData = new String(data, start, length);
				SafeJsonObject json = new SafeJsonObject(rawData);
				int jsonResult = json.optInt("result");
			} catch (JSONException e) {
			}
		}
	}

	@Override
	public final void onError() {
		// upload failures are ignored
	}
}
