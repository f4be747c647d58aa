/*
 * Bridge that a web page's JavaScript calls to send SMS and show toasts. It keeps the application
 * context and only a weak reference to the WebView, so a dead view is not held in memory. SMS
 * results go back to the page by loading a javascript: URL that calls the function the page named.
 * Toasts are posted to the main looper.
 */
package com.opera.max.ui.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.util.JsBridgeBase;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.core.util.SmsCallback;
import com.opera.max.core.util.SmsSender;

import java.lang.ref.WeakReference;

public final class WebAppBridge extends JsBridgeBase {
    final Context appContext;
    final WeakReference<WebView> webViewRef;

    public WebAppBridge(Context context, WebView webView) {
        // Keeping the application context means the bridge holds no Activity.
        appContext = context.getApplicationContext();
        webViewRef = new WeakReference<>(webView);
    }

    @JavascriptInterface
    public final int sendSms(String number, String text, final String callbackName) {
        return SmsSender.getInstance().sendSms(
                CoreSettings.getInstance().getSenderId(), number, text, new SmsCallback() {
                    @Override
                    public final void onResult(int callerId, int resultCode) {
                        WebView view = webViewRef.get();
                        // The result is dropped when the view has been collected or the page gave
                        // no callback name.
                        if (view != null && callbackName != null) {
                            // With callback "onSms", callerId 7 and resultCode 0, this loads
                            // "javascript:onSms(7, 0);".
                            view.loadUrl(String.format("javascript:%s(%d, %d);", callbackName, callerId, resultCode));
                        }
                    }
                });
    }

    @JavascriptInterface
    @SuppressLint("ShowToast")
    public final void showToast(final String message, final boolean longDuration) {
        // WebView calls JavascriptInterface methods off the main thread, so the toast is posted to
        // the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                // Duration is in milliseconds: 3500 for long, 2000 for short.
                int duration = longDuration ? 3500 : 2000;
                ReplaceableToast.makeText(appContext, message, duration);
            }
        });
    }
}
