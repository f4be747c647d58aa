/*
 * Receives the reply to a single-order status query and reports it through the listener's onOrder
 * method. onStatus stores the HTTP code before onData runs, and every path clears
 * manager.queryTask before notifying. Non-200 replies and transport errors give 1001. A body that
 * fails to parse, lacks result 1000, or has order_status missing or 0 gives 1002.
 */
package com.opera.max.core.purchase;

import com.opera.max.core.util.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class OrderQueryCallback implements HttpCallback {
	final PurchaseManager manager;
	int statusCode;

	OrderQueryCallback(PurchaseManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onStatus(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public final void onData(byte[] data, int start, int length) {
		if (statusCode != 200) {
			manager.queryTask = null;
			if (manager.listener != null) {
				manager.listener.onOrder(1001, null);
			}
		} else {
			try {
				String rawData = new String(data, start, length);
				SafeJsonObject json = new SafeJsonObject(rawData);
				int jsonResult = json.optInt("result");
				int orderStatus = json.optInt("order_status");
				if (jsonResult == 1000 && orderStatus != 0) {
					// order_status 100 or 101 reports 2000 with no order, and the six codes from
					// 200 to 401 listed below parse the order and report 1000. Any other nonzero
					// code reports 2001. For example, order_status 301 with an order object yields
					// onOrder(1000, order).
					switch (orderStatus) {
						case 100:
						case 101:
							manager.queryTask = null;
							if (manager.listener != null) {
								manager.listener.onOrder(2000, null);
							}
							break;
						case 200:
						case 201:
						case 300:
						case 301:
						case 400:
						case 401:
							// If the reply has no order object, order stays null and 1000 is still
							// reported, so listeners must handle a null order with that code.
							JSONObject jsonOrder = json.optJSONObject("order");
							Order order = null;
							if (jsonOrder != null) {
								order = new Order(manager);
								order.phone = jsonOrder.optString("phone", "");
								order.title = jsonOrder.optString("title", "");
								order.desc = jsonOrder.optString("desc", "");
								order.fee = jsonOrder.optDouble("fee", 0);
								order.status = jsonOrder.optString("status", "");
								order.statusCode = jsonOrder.optInt("status_code", 0);
								order.payType = jsonOrder.optString("pay_type", "");
								order.tradeNo = jsonOrder.optString("trade_no", "");
								order.timestamp = jsonOrder.optString("timestamp", "");
								order.updateTimestamp = jsonOrder.optString("update_timestamp", "");
								order.activityTitle = jsonOrder.optString("activity_title", "");
								order.activityResultTitle = jsonOrder.optString("activity_result_title", "");
								order.activityResultBody = jsonOrder.optString("activity_result_body", "");
							}

							manager.queryTask = null;
							if (manager.listener != null) {
								manager.listener.onOrder(1000, order);
							}
							break;
						default:
							manager.queryTask = null;
							if (manager.listener != null) {
								manager.listener.onOrder(2001, null);
							}
							break;
					}
				} else {
					manager.queryTask = null;
					if (manager.listener != null) {
						manager.listener.onOrder(1002, null);
					}
				}
			} catch (JSONException e) {
				manager.queryTask = null;
				if (manager.listener != null) {
					manager.listener.onOrder(1002, null);
				}
			}
		}
	}

	@Override
	public final void onError() {
		manager.queryTask = null;
		if (manager.listener != null) {
			manager.listener.onOrder(1001, null);
		}
	}
}
