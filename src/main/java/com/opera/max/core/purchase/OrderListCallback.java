/*
 * Receives the HTTP reply to an order-list request and hands the listener a list of Order objects
 * or an error code. The task records the HTTP code through onStatus, then calls onData or onError.
 * Every exit path clears manager.orderListTask before notifying, so the manager treats the request
 * as finished. A non-200 reply or a transport error gives 1001. A body that fails to parse, or
 * lacks both result 1000 and an orders array, gives 1002.
 */
package com.opera.max.core.purchase;

import com.opera.max.core.util.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OrderListCallback implements HttpCallback {
	final PurchaseManager manager;
	int statusCode;

	OrderListCallback(PurchaseManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onStatus(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public final void onData(byte[] data, int start, int length) {
		// Relies on onStatus having run first; if it never did, statusCode stays 0 and the reply
		// counts as failed.
		if (statusCode != 200) {
			manager.orderListTask = null;
			if (manager.listener != null) {
				manager.listener.onOrderList(1001, null);
			}
		} else {
			try {
				// Decoded with the platform default charset.
				String rawData = new String(data, start, length);
				SafeJsonObject json = new SafeJsonObject(rawData);
				int jsonResult = json.optInt("result");
				JSONArray jsonOrders = json.optJSONArray("orders");
				if (jsonResult == 1000 && jsonOrders != null) {
					List<Order> orders = new ArrayList<Order>();
					// Entries that are not JSON objects are skipped, so the list can be shorter
					// than the array. Missing fields default to empty strings or 0. An empty array
					// still reports 1000 with an empty list.
					for (int i = 0; i < jsonOrders.length(); ++i) {
						JSONObject jsonOrder = jsonOrders.optJSONObject(i);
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
						if (order != null) {
							orders.add(order);
						}
					}

					manager.orderListTask = null;
					if (manager.listener != null) {
						manager.listener.onOrderList(1000, orders);
					}
				} else {
					manager.orderListTask = null;
					if (manager.listener != null) {
						manager.listener.onOrderList(1002, null);
					}
				}
			} catch (JSONException e) {
				manager.orderListTask = null;
				if (manager.listener != null) {
					manager.listener.onOrderList(1002, null);
				}
			}
		}
	}

	@Override
	public final void onError() {
		manager.orderListTask = null;
		if (manager.listener != null) {
			manager.listener.onOrderList(1001, null);
		}
	}
}
