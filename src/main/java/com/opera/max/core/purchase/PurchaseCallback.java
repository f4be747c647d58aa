/*
 * Handles the server's reply to a purchase request and, when the reply carries a usable order,
 * starts the matching payment client. onStatus records the HTTP code before onData runs. On a
 * payable reply it reports 1003, stores a PendingOrder on the manager, and launches Alipay or
 * Weixin payment with a callback that later reports the final status. Non-200 replies and
 * transport errors give 1001; unparseable or non-payable replies give 1002.
 */
package com.opera.max.core.purchase;

import android.text.TextUtils;

import com.opera.max.core.pay.AlipayManager;
import com.opera.max.core.pay.PayOrder;
import com.opera.max.core.pay.WeixinHandler;
import com.opera.max.core.pay.WeixinPayRequest;
import com.opera.max.core.util.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class PurchaseCallback implements HttpCallback {
	final PurchaseManager manager;
	final PurchaseRequest request;
	int statusCode;

	PurchaseCallback(PurchaseManager manager, PurchaseRequest request) {
		this.manager = manager;
		this.request = request;
	}

	@Override
	public final void onStatus(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public final void onData(byte[] data, int start, int length) {
		if (statusCode != 200) {
			manager.purchaseTask = null;
			if (manager.listener != null) {
				manager.listener.onStatus(1001);
			}
		} else {
			try {
				String rawData = new String(data, start, length);
				SafeJsonObject json = new SafeJsonObject(rawData);
				int jsonResult = json.optInt("result");
				boolean ok = false;
				if (jsonResult == 1000) {
					ok = isPayable(json);
				}
				// purchaseTask is cleared before payment starts, so when the payment callbacks
				// clear it again it is already null.
				if (ok) {
					manager.purchaseTask = null;
					if (manager.listener != null) {
						manager.listener.onStatus(1003);
					}

					// Stored before payment launches, so queryOrder can later send this reply's
					// trade_no.
					manager.pendingOrder = new PendingOrder(request, json);
					if (manager.pendingOrder.request.payType.equals(PayType.ALIPAY)) {
						PayOrder payOrder = new PayOrder();
						payOrder.orderNo = manager.pendingOrder.response.optString("trade_no");
						payOrder.orderInfo = manager.pendingOrder.response.optString("alipay_request");
						AlipayManager alipayManager = new AlipayManager(manager.activity);
						alipayManager.setListener(new AlipayPayCallback(manager));
						alipayManager.pay(payOrder);
					} else if (manager.pendingOrder.request.payType.equals(PayType.WEIXIN)) {
						WeixinPayRequest payReq = new WeixinPayRequest();
						// The trade number goes into the request's type field, and the
						// weixin_request object becomes its payload.
						payReq.type = manager.pendingOrder.response.optString("trade_no");
						payReq.payload = manager.pendingOrder.response.optJSONObject("weixin_request");
						// The listener is set on the shared WeixinHandler before sending, so the
						// result that comes back through that handler reaches this manager.
						WeixinHandler.getInstance().setPayListener(new WeixinPayCallback(manager));
						WeixinHandler.getInstance().sendPayRequest(payReq);
					}
				} else {
					manager.purchaseTask = null;
					if (manager.listener != null) {
						manager.listener.onStatus(1002);
					}
				}
			} catch (JSONException e) {
				manager.purchaseTask = null;
				if (manager.listener != null) {
					manager.listener.onStatus(1002);
				}
			}
		}
	}

	@Override
	public final void onError() {
		manager.purchaseTask = null;
		if (manager.listener != null) {
			manager.listener.onStatus(1001);
		}
	}

	/**
	 * A reply is payable only if trade_no is non-empty and, for Weixin, a weixin_request object
	 * has all seven listed fields non-empty. Any other pay type needs a non-empty alipay_request
	 * string. For example, a Weixin reply missing noncestr is rejected and reported as 1002.
	 */
	private boolean isPayable(SafeJsonObject json) {
		if (json == null) return false;
		if (TextUtils.isEmpty(json.optString("trade_no"))) return false;

		if (request.payType.equals(PayType.WEIXIN)) {
			JSONObject resp = json.optJSONObject("weixin_request");
			if (resp == null) return false;
			return !(TextUtils.isEmpty(resp.optString("appid")) ||
					TextUtils.isEmpty(resp.optString("partnerid")) ||
					TextUtils.isEmpty(resp.optString("prepayid")) ||
					TextUtils.isEmpty(resp.optString("package")) ||
					TextUtils.isEmpty(resp.optString("noncestr")) ||
					TextUtils.isEmpty(resp.optString("timestamp")) ||
					TextUtils.isEmpty(resp.optString("sign")));
		} else {
			return !TextUtils.isEmpty(json.optString("alipay_request"));
		}
	}
}
