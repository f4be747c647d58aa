/*
 * Wraps the WeChat SDK for sharing web pages and for payments, and is also a BroadcastReceiver.
 * Each call gets a fresh API object from getApi, which is built with the app context and APP_ID,
 * and calls a(APP_ID) on it before returning it. The send, availability and share methods hand
 * requests to that object. sendPayRequest copies payload fields into a request, sends it and keeps
 * it as pendingRequest. Responses passed in through handleIntent come back to a(response), which
 * reports to the listener only a pay response whose e field equals the pending request's e, the
 * payload's prepayid. isAvailable and shareWebpage swallow every exception.
 */
package com.opera.max.core.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.opera.max.core.ApplicationEnvironment;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WeixinHandler
        extends BroadcastReceiver
        implements com.tencent.mm.sdk.g.b_2 {

    private static final String TAG = WeixinHandler.class.getSimpleName();

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static WeixinHandler instance;

    public static WeixinHandler getInstance() {
        if (instance == null) {
            instance = new WeixinHandler();
        }
        return instance;
    }

    private static final String APP_ID = "";

    /**
     * Returns false if any exception is thrown or if the first check on the API fails; otherwise
     * it returns the result of the second check.
     */
    public static boolean isAvailable() {
        boolean ret = false;
        try {
            com.tencent.mm.sdk.g.a_2 api = getApi();
            if (api.a()) {
                ret = api.b();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Failures are swallowed, and the caller gets no result or error for a share.
     */
    public static void shareWebpage(String title, String desc, String url, Bitmap thumb, boolean timeline) {
        try {
            com.tencent.mm.sdk.modelmsg.h req = new com.tencent.mm.sdk.modelmsg.h();

            com.tencent.mm.sdk.modelmsg.WXWebpageObject webpage = new com.tencent.mm.sdk.modelmsg.WXWebpageObject();
            webpage.webpageUrl = url;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = webpage;
            msg.title = title;
            msg.description = desc;
            msg.setThumbImage(thumb);

            req.a = shareTransactionId();
            req.c = msg;
            // 1 shares to the timeline, 0 to a chat
            req.d = timeline ? 1 : 0;

            com.tencent.mm.sdk.g.a_2 api = getApi();
            if (timeline) {
                api.d();
            }
            api.a(req);
        } catch (Exception e) {
        }
    }

    /**
     * Millisecond timestamp, so two shares started in the same millisecond get the same
     * transaction id.
     */
    private static String shareTransactionId() {
        return String.valueOf(System.currentTimeMillis());
    }

    private WeixinPayListener listener;

    /**
     * The last pay request sent. A later sendPayRequest replaces it, so responses to earlier
     * requests are ignored unless they share the same prepayid.
     */
    private com.tencent.mm.sdk.f.a_2 pendingRequest;

    public final void setPayListener(WeixinPayListener listener) {
        this.listener = listener;
    }

    /**
     * payload must be non-null; keys it lacks become empty strings through optString.
     */
    public final void sendPayRequest(final WeixinPayRequest request) {
        com.tencent.mm.sdk.f.a_2 req = new com.tencent.mm.sdk.f.a_2();
        req.c = request.payload.optString("appid");
        req.d = request.payload.optString("partnerid");
        req.e = request.payload.optString("prepayid");
        req.h = request.payload.optString("package");
        req.f = request.payload.optString("noncestr");
        req.g = request.payload.optString("timestamp");
        req.i = request.payload.optString("sign");

        com.tencent.mm.sdk.g.a_2 api = getApi();
        api.a(req);

        pendingRequest = req;
    }

    /**
     * Builds a new API object on every call instead of caching one, so each caller repeats the
     * a(APP_ID) call.
     */
    private static com.tencent.mm.sdk.g.a_2 getApi() {
        com.tencent.mm.sdk.g.a_2 api = com.tencent.mm.sdk.g.e.a(ApplicationEnvironment.getAppContext(), APP_ID);
        api.a(APP_ID);
        return api;
    }

    public static boolean isTimelineSupported() {
        return getApi().c() >= 553779201;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        com.tencent.mm.sdk.g.e.a(context, null).a(APP_ID);
    }

    /**
     * Passes this handler as the callback, so responses carried by the intent arrive at
     * a(response).
     */
    public final void handleIntent(Intent intent) {
        getApi().a(intent, this);
    }

    // Response callback of the WeChat SDK; only answers to the pending pay request are reported.
    @Override
    public final void a(com.tencent.mm.sdk.d.b_2 response) {
        // Drops responses when no listener is set or no pay request has been sent yet.
        if (listener == null || pendingRequest == null) {
            return;
        }

        // Responses of other types, such as share results, are ignored.
        if (!(response instanceof com.tencent.mm.sdk.f.c)) {
            return;
        }

        com.tencent.mm.sdk.f.c pay = (com.tencent.mm.sdk.f.c) response;

        if (!pay.e.equals(pendingRequest.e)) {
            return;
        }

        // 0, -2 and -3 map to their statuses; any other code is reported as FAILED.
        switch (pay.a) {
            case 0:
                listener.onResult(WeixinPayStatus.SUCCESS);
                break;
            case -2:
                listener.onResult(WeixinPayStatus.CANCELED);
                break;
            case -3:
                listener.onResult(WeixinPayStatus.NETWORK_ERROR);
                break;
            default:
                listener.onResult(WeixinPayStatus.FAILED);
                break;
        }
    }

}
