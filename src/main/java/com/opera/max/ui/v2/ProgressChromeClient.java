/*
 * Tells the hosting WebFragment once load progress reaches 90 or more. Later progress reports,
 * such as 100, call onPageMostlyLoaded again.
 */
package com.opera.max.ui.v2;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
    final WebFragment host;

    ProgressChromeClient(WebFragment webFragment) {
        this.host = webFragment;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        if (newProgress >= 90) {
            host.onPageMostlyLoaded();
        }
    }
}
