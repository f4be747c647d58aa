/*
 * Runs one purchase from order creation to confirmation. startPurchase posts a buy request; on a
 * successful response it stores a PendingOrder2 and, if payment is needed, passes the returned
 * payload to the alipay or weixin payment path. Outcomes reach the OrderListener as integer codes.
 * With no listener set, the manager instead polls queryOrder through retry with growing delays.
 * register, the static instances map and the main-looper handler tie these steps together, and
 * release reverses registration and cancels outstanding requests. queryOrder needs the pending
 * order that startPurchase stores, so it only works after a successful buy response.
 */
package com.opera.max.core.purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.account.AccountManager;
import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.pay.AlipayCallback;
import com.opera.max.core.pay.AlipayManager;
import com.opera.max.core.pay.AlipayStatus;
import com.opera.max.core.pay.PayOrder;
import com.opera.max.core.pay.WeixinHandler;
import com.opera.max.core.pay.WeixinPayListener;
import com.opera.max.core.pay.WeixinPayRequest;
import com.opera.max.core.pay.WeixinPayStatus;
import com.opera.max.core.update.ServerActivation;
import com.opera.max.core.update.StatusManager;
import com.opera.max.core.util.AsyncHttpTask;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.EventBusUtils;
import com.opera.max.core.util.HttpCallback;
import com.opera.max.core.util.HttpMethod;
import com.opera.max.ui.v5.trafficsell.IntentHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderManager {
    /**
     * Live managers keyed by their own hashCode(). register adds an entry and release removes it,
     * and the listenerless branches check for the entry before calling retry. getInstance looks up
     * the same key.
     */
    static SparseArray<OrderManager> instances = new SparseArray(2);
    /**
     * The buy request in flight. Every terminal branch of its callback sets this to null, and
     * startPurchase cancels any previous one before replacing it.
     */
    AsyncHttpTask buyRequest;
    private String clientId;
    private AsyncHttpTask queryRequest;
    /**
     * When null, results go unreported, and successful, ongoing or retryable outcomes fall back to
     * polling through retry.
     */
    OrderListener listener;
    private final Handler handler;
    /**
     * Number of polls scheduled so far. Each retry call adds one, and the delay grows by 30000 ms
     * per step. It is reset to 0 only once it reaches five.
     */
    private int retryCount;
    /**
     * The fallback posted by register, kept so that cancelTimeout can remove exactly this
     * Runnable.
     */
    private Runnable timeoutTask;
    /**
     * Set from a successful buy response. queryOrder, finishWithSuccess and retry read trade_no
     * from it, so it must be non-null before polling starts.
     */
    PendingOrder2 pendingOrder;

    /**
     * Returns null when no registered manager has this key; the key must be some manager's
     * hashCode().
     */
    public static OrderManager getInstance(int sessionId) {
        return instances.get(sessionId);
    }

    public OrderManager() {
        // Channel id, sent as the cid field of every request body.
        this.clientId = DeviceInfo.getChannel();
        // Callbacks of both HTTP tasks and every delayed task are given this main-looper handler.
        this.handler = new Handler(Looper.getMainLooper());
        this.pendingOrder = null;
    }

    /**
     * Called just before a payment path starts. It subscribes to event-bus events so
     * onEventMainThread receives IntentHolder posts, publishes this manager in instances, and arms
     * the two-minute fallback. Cancelling first means at most one fallback is pending even if
     * register runs twice.
     */
    final void register() {
        EventBusUtils.register(this);
        instances.put(hashCode(), this);
        cancelTimeout();
        // Without a listener after two minutes, fall back to polling the order status.
        this.timeoutTask = new Runnable() {
            @Override
            public final void run() {
                if (OrderManager.this.listener == null) {
                    OrderManager.this.retry();
                }
            }
        };
        // The fallback fires only if nothing has called cancelTimeout within 120000 ms.
        this.handler.postDelayed(this.timeoutTask, 120000);
    }

    /**
     * Every terminal result in the buy flow calls this so the fallback poll does not start after
     * an outcome was already delivered.
     */
    final void cancelTimeout() {
        if (this.timeoutTask != null) {
            this.handler.removeCallbacks(this.timeoutTask);
            this.timeoutTask = null;
        }
    }

    /**
     * Unsubscribes from the event bus, cancels the buy and query requests, and removes the
     * instances entry. After this, branches that check instances no longer call retry.
     */
    public final void release() {
        EventBusUtils.unregister(this);
        if (this.buyRequest != null) {
            this.buyRequest.cancel();
            this.buyRequest = null;
        }
        cancelQuery();
        instances.remove(hashCode());
        this.handler.removeCallbacks(null);
    }

    public final void setListener(OrderListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards the intent carried by each IntentHolder event to WeixinHandler. Events arrive only
     * between register and release.
     */
    public void onEventMainThread(IntentHolder intentHolder) {
        WeixinHandler.getInstance().handleIntent(intentHolder.intent);
    }

    /**
     * Starts a buy without a payment activity, so any response with need_pay set ends in 1002.
     */
    public final boolean startPurchase(PurchaseRequest2 purchaseRequest) {
        return startPurchase(purchaseRequest, null);
    }

    /**
     * Returns true once the buy request has started, or false for a null request or a failed JSON
     * put; the outcome arrives later through the listener. passId must be null or a decimal
     * integer string because Integer.parseInt throws on other text. payType must be non-null
     * whenever the server answers need_pay. pendingOrder is cleared first so that a later
     * queryOrder cannot poll the previous order.
     */
    public final boolean startPurchase(final PurchaseRequest2 request, final Activity payActivity) {
        boolean started = false;
        this.pendingOrder = null;
        if (request != null) {
            if (this.buyRequest != null) {
                this.buyRequest.cancel();
            }
            // A non-empty couponId selects the coupon_buy endpoint; a null or empty one uses the
            // plain buy endpoint.
            this.buyRequest = new AsyncHttpTask(ApplicationEnvironment.getAppContext(), TextUtils.isEmpty(request.couponId) ? "https://pss.service.example/api/odr/buy" : "https://pss.service.example/api/odr/coupon_buy");
            this.buyRequest.setMethod(HttpMethod.POST);
            this.buyRequest.disableCompression();
            JSONObject body = buildBaseParams();
            try {
                // A null passId is sent as 0; the other null fields are sent as empty strings.
                body.put("pass_id", Integer.parseInt(request.passId == null ? "0" : request.passId));
                body.put("pay_type", request.payType == null ? "" : request.payType);
                body.put("coupon_id", request.couponId == null ? "" : request.couponId);
                body.put("rcv_no", request.receiverNo == null ? "" : request.receiverNo);
                // Initialises settings before reading the SIM slot; that slot's carrier type name
                // is sent as operator.
                CoreSettings.init();
                body.put("operator", DeviceInfo.resolveSlotCarrierType(CoreSettings.getSlotId()).name());
                this.buyRequest.setBody(body.toString());
                this.buyRequest.setListener(new HttpCallback() {
                    // Holds the HTTP status from onStatus so onData can reject any non-200
                    // response with 1001 before parsing.
                    int status;

                    @Override
                    public final void onStatus(int status) {
                        this.status = status;
                    }

                    @Override
                    public final void onData(byte[] buf, int offset, int length) {
                        if (this.status != 200) {
                            OrderManager.this.cancelTimeout();
                            // buyRequest is cleared on each terminal path, so release and a later
                            // startPurchase do not try to cancel a finished task.
                            OrderManager.this.buyRequest = null;
                            if (OrderManager.this.listener != null) {
                                OrderManager.this.listener.onResult(1001);
                            }
                            return;
                        }
                        try {
                            // Decodes the bytes with the platform default charset and parses them
                            // as one JSON object. A parse failure lands in the catch below and
                            // reports 1002.
                            JSONObject jObject = new JSONObject(new String(buf, offset, length));
                            int result = jObject.optInt("result");
                            // Only result 1000 creates a pending order. Results 2202, 2204, 2101
                            // and 2102 are forwarded unchanged, and any other value becomes 1002.
                            if (result == 1000) {
                                if (OrderManager.this.listener != null) {
                                    OrderManager.this.listener.onMessage(jObject.optString("trade_no"));
                                }
                                // Stored before the payment step so that the payment callbacks'
                                // retry and queryOrder can both find the trade_no.
                                OrderManager.this.pendingOrder = new PendingOrder2(request, jObject);
                                // Without need_pay, the order needs no payment and goes straight
                                // to 1000, or to polling when no listener is set.
                                if (jObject.optBoolean("need_pay")) {
                                    if (payActivity != null) {
                                        // A payment needs a non-empty trade_no and then a payload
                                        // specific to the pay type. Weixin needs a weixin_request
                                        // object with all seven listed fields non-empty, and
                                        // alipay needs a non-empty alipay_request string. For
                                        // example, a weixin response missing sign fails this check
                                        // and reports 1002.
                                        boolean valid = (jObject == null || TextUtils.isEmpty(jObject.optString("trade_no"))) ? false : true;
                                        if (valid) {
                                            if (request.payType.equals(PayType2.weixin)) {
                                                JSONObject weixinParams = jObject.optJSONObject("weixin_request");
                                                if (weixinParams == null || TextUtils.isEmpty(weixinParams.optString("appid")) || TextUtils.isEmpty(weixinParams.optString("partnerid")) || TextUtils.isEmpty(weixinParams.optString("prepayid")) || TextUtils.isEmpty(weixinParams.optString("package")) || TextUtils.isEmpty(weixinParams.optString("noncestr")) || TextUtils.isEmpty(weixinParams.optString("timestamp")) || TextUtils.isEmpty(weixinParams.optString("sign"))) {
                                                    valid = false;
                                                }
                                            } else if (request.payType.equals(PayType2.alipay) && TextUtils.isEmpty(jObject.optString("alipay_request"))) {
                                                valid = false;
                                            }
                                        }
                                        if (valid) {
                                            PendingOrder2 order = OrderManager.this.pendingOrder;
                                            AlipayManager alipayManager;
                                            // register runs before paying, so the fallback timeout
                                            // and the instances entry exist when the pay callback
                                            // decides whether to retry.
                                            if (order.request.payType.equals(PayType2.alipay)) {
                                                OrderManager.this.register();
                                                PayOrder payOrder = new PayOrder();
                                                // The trade number and the raw alipay_request string
                                                // are passed to AlipayManager unchanged.
                                                payOrder.orderNo = order.response.optString("trade_no");
                                                payOrder.orderInfo = order.response.optString("alipay_request");
                                                alipayManager = new AlipayManager(payActivity);
                                                alipayManager.setListener(new AlipayCallback() {
                                                    @Override
                                                    public final void onResult(AlipayStatus status, String payId) {
                                                        // SUCCESS maps to 1000 and ONGOING to 2000; when no
                                                        // listener is set and the manager is still
                                                        // registered, both fall back to retry instead.
                                                        // NETWORK_ERROR maps to 1001, CANCELED to 2002 and
                                                        // any other status to 2001; these are only reported
                                                        // to the listener.
                                                        switch (status) {
                                                            case ONGOING:
                                                                OrderManager.this.cancelTimeout();
                                                                OrderManager.this.buyRequest = null;
                                                                if (OrderManager.this.listener != null) {
                                                                    OrderManager.this.listener.onResult(2000);
                                                                } else if (instances.get(OrderManager.this.hashCode()) != null) {
                                                                    OrderManager.this.retry();
                                                                }
                                                                break;
                                                            case NETWORK_ERROR:
                                                                OrderManager.this.cancelTimeout();
                                                                OrderManager.this.buyRequest = null;
                                                                if (OrderManager.this.listener != null) {
                                                                    OrderManager.this.listener.onResult(1001);
                                                                }
                                                                break;
                                                            case SUCCESS:
                                                                OrderManager.this.cancelTimeout();
                                                                OrderManager.this.buyRequest = null;
                                                                if (OrderManager.this.listener != null) {
                                                                    OrderManager.this.listener.onResult(1000);
                                                                } else if (instances.get(OrderManager.this.hashCode()) != null) {
                                                                    OrderManager.this.retry();
                                                                }
                                                                break;
                                                            case CANCELED:
                                                                OrderManager.this.cancelTimeout();
                                                                OrderManager.this.buyRequest = null;
                                                                if (OrderManager.this.listener != null) {
                                                                    OrderManager.this.listener.onResult(2002);
                                                                }
                                                                break;
                                                            default:
                                                                OrderManager.this.cancelTimeout();
                                                                OrderManager.this.buyRequest = null;
                                                                if (OrderManager.this.listener != null) {
                                                                    OrderManager.this.listener.onResult(2001);
                                                                }
                                                                break;
                                                        }
                                                    }
                                                });
                                                alipayManager.pay(payOrder);
                                            } else if (order.request.payType.equals(PayType2.weixin)) {
                                                OrderManager.this.register();
                                                WeixinPayRequest weixinRequest = new WeixinPayRequest();
                                                // The trade number travels in the type field, and
                                                // the weixin_request object goes in as the payload.
                                                weixinRequest.type = order.response.optString("trade_no");
                                                weixinRequest.payload = order.response.optJSONObject("weixin_request");
                                                WeixinHandler.getInstance().setPayListener(new WeixinPayListener() {
                                                    @Override
                                                    public final void onResult(WeixinPayStatus status) {
                                                        // Same mapping as the alipay path without ONGOING:
                                                        // SUCCESS gives 1000 or a retry, CANCELED gives
                                                        // 2002, NETWORK_ERROR gives 1001, and anything else
                                                        // gives 2001.
                                                        switch (status) {
                                                            case SUCCESS:
                                                                OrderManager.this.cancelTimeout();
                                                                OrderManager.this.buyRequest = null;
                                                                if (OrderManager.this.listener != null) {
                                                                    OrderManager.this.listener.onResult(1000);
                                                                } else if (instances.get(OrderManager.this.hashCode()) != null) {
                                                                    OrderManager.this.retry();
                                                                }
                                                                return;
                                                            case CANCELED:
                                                                OrderManager.this.cancelTimeout();
                                                                OrderManager.this.buyRequest = null;
                                                                if (OrderManager.this.listener != null) {
                                                                    OrderManager.this.listener.onResult(2002);
                                                                }
                                                                return;
                                                            case NETWORK_ERROR:
                                                                OrderManager.this.cancelTimeout();
                                                                OrderManager.this.buyRequest = null;
                                                                if (OrderManager.this.listener != null) {
                                                                    OrderManager.this.listener.onResult(1001);
                                                                }
                                                                return;
                                                            default:
                                                                OrderManager.this.cancelTimeout();
                                                                OrderManager.this.buyRequest = null;
                                                                if (OrderManager.this.listener != null) {
                                                                    OrderManager.this.listener.onResult(2001);
                                                                }
                                                                return;
                                                        }
                                                    }
                                                });
                                                WeixinHandler.getInstance().sendPayRequest(weixinRequest);
                                            }
                                            // Returns without reporting anything; the outcome
                                            // comes later from the payment callback or the
                                            // fallback timeout.
                                            return;
                                        }
                                    }
                                    // Reached when need_pay is set but there is no payment
                                    // activity or the payload check failed.
                                    OrderManager.this.cancelTimeout();
                                    OrderManager.this.buyRequest = null;
                                    if (OrderManager.this.listener != null) {
                                        OrderManager.this.listener.onResult(1002);
                                    }
                                    return;
                                }
                                // No payment needed. The instances check passes only if register
                                // ran earlier, and this path does not call register itself.
                                OrderManager.this.cancelTimeout();
                                OrderManager.this.buyRequest = null;
                                if (OrderManager.this.listener != null) {
                                    OrderManager.this.listener.onResult(1000);
                                } else if (instances.get(OrderManager.this.hashCode()) != null) {
                                    OrderManager.this.retry();
                                }
                                return;
                            } else if (result == 2202) {
                                OrderManager.this.cancelTimeout();
                                OrderManager.this.buyRequest = null;
                                if (OrderManager.this.listener != null) {
                                    OrderManager.this.listener.onResult(2202);
                                }
                            } else if (result == 2204) {
                                OrderManager.this.cancelTimeout();
                                OrderManager.this.buyRequest = null;
                                if (OrderManager.this.listener != null) {
                                    OrderManager.this.listener.onResult(2204);
                                }
                            } else if (result == 2101) {
                                OrderManager.this.cancelTimeout();
                                OrderManager.this.buyRequest = null;
                                if (OrderManager.this.listener != null) {
                                    OrderManager.this.listener.onResult(2101);
                                }
                            } else if (result == 2102) {
                                OrderManager.this.cancelTimeout();
                                OrderManager.this.buyRequest = null;
                                if (OrderManager.this.listener != null) {
                                    OrderManager.this.listener.onResult(2102);
                                }
                            } else {
                                OrderManager.this.cancelTimeout();
                                OrderManager.this.buyRequest = null;
                                if (OrderManager.this.listener != null) {
                                    OrderManager.this.listener.onResult(1002);
                                }
                            }
                        } catch (JSONException e) {
                            OrderManager.this.cancelTimeout();
                            OrderManager.this.buyRequest = null;
                            if (OrderManager.this.listener != null) {
                                OrderManager.this.listener.onResult(1002);
                            }
                        }
                    }

                    @Override
                    public final void onError() {
                        // Transport failures report 1001, the same code as a non-200 status.
                        OrderManager.this.cancelTimeout();
                        OrderManager.this.buyRequest = null;
                        if (OrderManager.this.listener != null) {
                            OrderManager.this.listener.onResult(1001);
                        }
                    }
                }, this.handler);
                // The task is given a timeout of 20000; started becomes true only after this call
                // returns.
                this.buyRequest.startWithTimeout(20000);
                started = true;
            } catch (JSONException e) {
                return false;
            }
        }
        return started;
    }

    /**
     * Polls the server for the pending order's state and reports through finishWithSuccess.
     * Returns false when there is no pending order or the body cannot be built. Any previous query
     * is cancelled first, so repeated calls from retry keep only one query in flight.
     */
    public final boolean queryOrder() {
        boolean started = false;
        if (this.pendingOrder != null) {
            if (this.queryRequest != null) {
                this.queryRequest.cancel();
            }
            this.queryRequest = new AsyncHttpTask(ApplicationEnvironment.getAppContext(), "https://pss.service.example/api/odr/query");
            this.queryRequest.setMethod(HttpMethod.POST);
            this.queryRequest.disableCompression();
            JSONObject body = buildBaseParams();
            try {
                body.put("trade_no", this.pendingOrder.response.optString("trade_no"));
                this.queryRequest.setBody(body.toString());
                this.queryRequest.setListener(new HttpCallback() {
                    int status;

                    @Override
                    public final void onStatus(int status) {
                        this.status = status;
                    }

                    @Override
                    public final void onData(byte[] buf, int offset, int length) {
                        // A non-200 status reports 1001. Because that is neither 1000 nor 2001,
                        // the manager stays registered and, without a listener, schedules another
                        // poll.
                        if (this.status != 200) {
                            OrderManager.this.finishWithSuccess(1001, null);
                            return;
                        }
                        try {
                            JSONObject jObject = new JSONObject(new String(buf, offset, length));
                            int result = jObject.optInt("result");
                            int orderStatus = jObject.optInt("order_status");
                            // order_status 0, or any result other than 1000, reports 1002.
                            // Otherwise, 100 and 101 give 2000; 200, 201, 400 and 401 give 1000
                            // with the parsed order; and any other status gives 2001. For example,
                            // result 1000 with order_status 401 and an order object yields 1000
                            // plus an OrderInfo, which also releases the manager.
                            if (result == 1000 && orderStatus != 0) {
                                switch (orderStatus) {
                                    case 100:
                                    case 101:
                                        OrderManager.this.finishWithSuccess(2000, null);
                                        break;
                                    case 200:
                                    case 201:
                                    case 400:
                                    case 401:
                                        JSONObject orderInfoJson = jObject.optJSONObject("order");
                                        OrderInfo orderInfo = null;
                                        // A missing order object leaves orderInfo null, and
                                        // finishWithSuccess then builds a minimal one from the
                                        // pending order.
                                        if (orderInfoJson != null) {
                                            orderInfo = new OrderInfo(OrderManager.this);
                                            orderInfo.tradeNo = orderInfoJson.optString("trade_no", "");
                                            orderInfo.payType = orderInfoJson.optString("pay_type", "");
                                            orderInfo.purchaseTime = orderInfoJson.optLong("purchase_time", 0);
                                            orderInfo.fee = orderInfoJson.optDouble("fee", 0.0d);
                                            orderInfo.title = orderInfoJson.optString("title", "");
                                            orderInfo.desc = orderInfoJson.optString("desc", "");
                                            orderInfo.obsoleteTime = orderInfoJson.optLong("obsolete_time", 0);
                                            orderInfo.status = orderInfoJson.optString("status", "");
                                            orderInfo.statusCode = orderInfoJson.optInt("status_code", 0);
                                            orderInfo.phone = orderInfoJson.optString("phone", "");
                                            orderInfo.updateTimestamp = orderInfoJson.optLong("update_timestamp", 0);
                                            // The activity texts go through nullToEmpty, so a
                                            // literal "null" string is stored as empty.
                                            orderInfo.activityTitle = OrderManager.nullToEmpty(orderInfoJson.optString("activity_title", ""));
                                            orderInfo.activityResultTitle = OrderManager.nullToEmpty(orderInfoJson.optString("activity_result_title", ""));
                                            orderInfo.activityResultBody = OrderManager.nullToEmpty(orderInfoJson.optString("activity_result_body", ""));
                                        }
                                        OrderManager.this.finishWithSuccess(1000, orderInfo);
                                        break;
                                    default:
                                        OrderManager.this.finishWithSuccess(2001, null);
                                        break;
                                }
                            } else {
                                OrderManager.this.finishWithSuccess(1002, null);
                            }
                        } catch (JSONException e) {
                            OrderManager.this.finishWithSuccess(1002, null);
                        }
                    }

                    @Override
                    public final void onError() {
                        OrderManager.this.finishWithSuccess(1001, null);
                    }
                }, this.handler);
                // Queries use a timeout of 10000, half that of the buy request.
                this.queryRequest.startWithTimeout(10000);
                started = true;
            } catch (JSONException e) {
                return false;
            }
        }
        return started;
    }

    /**
     * Treats null and the text "null" in any letter case as missing, so "NULL" becomes ""; other
     * strings pass through unchanged.
     */
    private static String nullToEmpty(String string) {
        if (string == null || string.equalsIgnoreCase("null")) {
            return "";
        }
        return string;
    }

    /**
     * Central exit for query results. With a listener, it always reports a non-null OrderInfo,
     * building one from the pending order's payType and trade_no when none was parsed; this is why
     * pendingOrder must be set. Without a listener but still registered, 1000 records a
     * ServerActivation entry, 2001 does nothing, and every other code schedules another poll. Only
     * 1000 and 2001 release the manager; other codes leave it registered for further polls.
     */
    final void finishWithSuccess(int result, OrderInfo orderInfo) {
        assert this.pendingOrder != null;
        if (this.listener != null) {
            OrderListener orderListener = this.listener;
            if (orderInfo == null) {
                orderInfo = new OrderInfo(this);
                orderInfo.payType = this.pendingOrder.request.payType;
                orderInfo.tradeNo = this.pendingOrder.response.optString("trade_no");
            }
            orderListener.onResult(result, orderInfo);
        } else if (instances.get(hashCode()) != null) {
            if (result == 1000) {
                new ServerActivation().addEntry(null, null);
            } else if (result != 2001) {
                retry();
            }
        }
        if (result == 1000 || result == 2001) {
            release();
        }
    }

    /**
     * Does nothing when no query is active.
     */
    public final void cancelQuery() {
        if (this.queryRequest != null) {
            this.queryRequest.cancel();
            this.queryRequest = null;
        }
    }

    /**
     * Fields shared by the buy and query bodies: pv fixed at 1, package, channel id, uid, session
     * id, and the account's phone and token. A JSONException is ignored, so the body may lack the
     * fields after the one that failed.
     */
    private JSONObject buildBaseParams() {
        JSONObject body = new JSONObject();
        try {
            body.put("pv", 1);
            body.put("package", DeviceInfo.getPackageName());
            body.put("cid", this.clientId);
            body.put("uid", DeviceInfo.getUid());
            body.put("sid", DeviceInfo.getSessionId());
            body.put("phone", AccountManager.getInstance().getPhone());
            body.put("token", AccountManager.getInstance().getToken());
        } catch (JSONException e) {
        }
        return body;
    }

    /**
     * Schedules the next queryOrder after retryCount × 30000 ms, then increments the count. Calls
     * at counts 0 to 4 wait 0, 30, 60, 90 and 120 seconds. The sixth call, at count 5, resets the
     * count, passes any non-empty trade_no to StatusManager.notifyStore, and releases the manager
     * instead of polling again.
     */
    final void retry() {
        if (this.retryCount >= 5) {
            this.retryCount = 0;
            if (this.pendingOrder != null && this.pendingOrder.response != null) {
                String tradeNo = this.pendingOrder.response.optString("trade_no");
                if (!TextUtils.isEmpty(tradeNo)) {
                    StatusManager.getInstance().notifyStore(tradeNo);
                }
            }
            release();
            return;
        }
        this.handler.removeCallbacks(null);
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Cancels any query still running before starting the next one.
                OrderManager.this.cancelQuery();
                OrderManager.this.queryOrder();
            }
        }, (long) (this.retryCount * 30000));
        this.retryCount++;
    }
}
