/*
 * Runs the purchase flow: it builds POST requests with shared device parameters, starts them as
 * AsyncHttpTasks, and routes each reply to a per-request callback that reports to a single
 * PurchaseListener. Each request kind owns one task slot. Starting a new request cancels the
 * previous one in that slot, and the callbacks clear the slot when they finish. The expected order
 * is requestProductList, then purchase with a chosen product, then queryOrder, which needs the
 * PendingOrder stored by a payable purchase reply. Replies are delivered through a handler on the
 * main looper.
 */
package com.opera.max.core.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.opera.max.core.pay.WeixinHandler;
import com.opera.max.core.util.AsyncHttpTask;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {
	private static final String TAG = PurchaseManager.class.getSimpleName();

	private static final String URL_PRODUCT_LIST = "https://api.example/api/v1/product/list";
	private static final String URL_PURCHASE = "https://api.example/api/v1/product/purchase";
	private static final String URL_ORDER_QUERY = "https://api.example/api/v1/order/query";
	private static final String URL_ORDER_LIST = "https://api.example/api/v1/order/list";
	static final String URL_UPLOAD_ALIPAY = "https://api.example/api/v1/upload_alipay_result";

	final Activity activity;

	/**
	 * Per-kind task slots, package-visible so the callbacks can clear them when a reply arrives.
	 */
	AsyncHttpTask productListTask;
	AsyncHttpTask purchaseTask;
	AsyncHttpTask queryTask;
	AsyncHttpTask orderListTask;
	AsyncHttpTask uploadTask;

	/**
	 * May be null; every callback checks it before notifying.
	 */
	PurchaseListener listener;
	private String clientId;

	/**
	 * Passed to each task so that callbacks run on the main thread.
	 */
	final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Set by PurchaseCallback when a reply is payable, and cleared at the start of each purchase
	 * call.
	 */
	PendingOrder pendingOrder = null;

	public PurchaseManager(Activity activity) {
		this.clientId = DeviceInfo.getChannel();
		this.activity = activity;
	}

	public final void setListener(PurchaseListener listener) {
		this.listener = listener;
	}

	private static boolean isValidPhone(String phone) {
		// Accepts exactly eleven characters that are all digits, so a leading plus sign or any
		// space fails.
		return !TextUtils.isEmpty(phone) && TextUtils.isDigitsOnly(phone) && phone.length() == 11;
	}

	/**
	 * Returns false without sending when the phone is invalid or the body can't be built. True
	 * means the request was started, not that it succeeded.
	 */
	public final boolean requestProductList(ProductListRequest request) {
		if (!isValidPhone(request.phone)) return false;

		if (productListTask != null) {
			productListTask.cancel();
		}

		productListTask = new AsyncHttpTask(activity, URL_PRODUCT_LIST);
		productListTask.setMethod(HttpMethod.POST);
		productListTask.disableCompression();
		JSONObject body = buildCommonParams();
		try {
			body.put("phone", request.phone);
		} catch (JSONException e) {
			return false;
		}
		productListTask.setBody(body.toString());
		productListTask.setListener(new ProductListCallback(this), mainHandler);
		productListTask.startWithTimeout(10 * 1000);
		return true;
	}

	public final boolean purchase(PurchaseRequest request) {
		// Clears any earlier pending order first, so after a rejected or failed purchase,
		// queryOrder returns false.
		pendingOrder = null;
		if (!request.payType.equals(PayType.ALIPAY) && !request.payType.equals(PayType.WEIXIN))
			return false;
		if (!isValidPhone(request.phone)) return false;

		if (purchaseTask != null) {
			purchaseTask.cancel();
		}

		purchaseTask = new AsyncHttpTask(activity, URL_PURCHASE);
		purchaseTask.setMethod(HttpMethod.POST);
		purchaseTask.disableCompression();
		JSONObject body = buildCommonParams();
		try {
			body.put("phone", request.phone);
			// The product id is sent as a number, parsed from the product's string id.
			body.put("product_id", Integer.parseInt(request.product.productId));
			body.put("pay_type", request.payType);
			body.put("trade_no", "");
		} catch (JSONException e) {
			return false;
		}
		purchaseTask.setBody(body.toString());
		purchaseTask.setListener(new PurchaseCallback(this, request), mainHandler);
		// Uses a 20-second timeout, longer than the 10 seconds the other requests use.
		purchaseTask.startWithTimeout(20 * 1000);
		return true;
	}

	/**
	 * Returns false when no payable purchase reply has been stored.
	 */
	public final boolean queryOrder() {
		if (pendingOrder == null) return false;

		if (queryTask != null) {
			queryTask.cancel();
		}

		queryTask = new AsyncHttpTask(activity, URL_ORDER_QUERY);
		queryTask.setMethod(HttpMethod.POST);
		queryTask.disableCompression();
		JSONObject body = buildCommonParams();
		try {
			body.put("trade_no", pendingOrder.response.optString("trade_no"));
		} catch (JSONException e) {
			return false;
		}
		queryTask.setBody(body.toString());
		queryTask.setListener(new OrderQueryCallback(this), mainHandler);
		queryTask.startWithTimeout(10 * 1000);
		return true;
	}

	/**
	 * Asks for ten orders starting at skip, so skip 20 asks for the third page. It returns
	 * nothing, so a failure to build the body goes unreported.
	 */
	public final void listOrders(int skip) {
		if (orderListTask != null) {
			orderListTask.cancel();
		}

		orderListTask = new AsyncHttpTask(activity, URL_ORDER_LIST);
		orderListTask.setMethod(HttpMethod.POST);
		orderListTask.disableCompression();
		JSONObject body = buildCommonParams();
		try {
			body.put("limit", 10);
			body.put("skip", skip);
		} catch (JSONException e) {
			return;
		}
		orderListTask.setBody(body.toString());
		orderListTask.setListener(new OrderListCallback(this), mainHandler);
		orderListTask.startWithTimeout(10 * 1000);
	}

	/**
	 * Static, so the component that receives the Weixin result intent can forward it without a
	 * manager instance.
	 */
	public static void handleWeixinIntent(Intent intent) {
		WeixinHandler.getInstance().handleIntent(intent);
	}

	/**
	 * The cancel methods leave the slot set; the next request of the same kind cancels it again
	 * before replacing it.
	 */
	public final void cancelProductList() {
		if (productListTask != null) {
			productListTask.cancel();
		}
	}

	public final void cancelPurchase() {
		if (purchaseTask != null) {
			purchaseTask.cancel();
		}
	}

	public final void cancelQuery() {
		if (queryTask != null) {
			queryTask.cancel();
		}
	}

	public final void cancelOrderList() {
		if (orderListTask != null) {
			orderListTask.cancel();
		}
	}

	/**
	 * Used for every request body and for the Alipay result upload. A failed put is swallowed, so
	 * the object may lack some keys.
	 */
	final JSONObject buildCommonParams() {
		JSONObject params = new JSONObject();
		try {
			params.put("package", DeviceInfo.getPackageName());
			params.put("cid", clientId);
			params.put("uid", DeviceInfo.getUid());
			params.put("sid", DeviceInfo.getSessionId());
		} catch (JSONException e) {
		}
		return params;
	}
}
