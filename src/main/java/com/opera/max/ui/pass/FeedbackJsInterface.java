/*
 * Exposes device information to JavaScript in a web view by handing the annotated getDeviceInfo
 * call to a static method of FeedbackActivity.
 */
package com.opera.max.ui.pass;

import android.webkit.JavascriptInterface;

import com.opera.max.core.util.JavascriptBridge;

final class FeedbackJsInterface extends JavascriptBridge {

    FeedbackActivity activity;

    FeedbackJsInterface(final FeedbackActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final String getDeviceInfo() {
        return FeedbackActivity.getDeviceInfo();
    }
}
