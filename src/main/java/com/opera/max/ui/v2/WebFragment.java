/*
 * Shows one URL in a WebView and optionally puts a loading spinner over it. newInstance stores the
 * URL and two flags in the arguments under WebViewExtra names. createContentView reads them back,
 * stacks a full-size WebView and an optional centred ProgressBar in a FrameLayout, and starts the
 * load. ProgressChromeClient is given this fragment, and onPageMostlyLoaded hides the spinner.
 * destroyContent tears the WebView down and clears both references.
 */
package com.opera.max.ui.v2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows one web page. A progress spinner, when asked for, stays until the page is mostly loaded;
 * pages with JavaScript get the app bridge as "WebAppBridge".
 */
public final class WebFragment extends ContentFragment {

    private WebView webView;
    /**
     * Null unless SHOW_PROGRESS was set, and again after destroyContent.
     */
    private ProgressBar progressView;

    public static WebFragment newInstance(String url, boolean showProgress, boolean enableJs) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        // The keys are the enum constant names, so createContentView must read them with the same
        // names.
        args.putString(WebViewExtra.URL.name(), url);
        args.putBoolean(WebViewExtra.SHOW_PROGRESS.name(), showProgress);
        args.putBoolean(WebViewExtra.ENABLE_JS.name(), enableJs);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup parent) {
        Bundle args = getArguments();
        FrameLayout frame = new FrameLayout(inflater.getContext());
        webView = new WebView(inflater.getContext());
        // The WebView is added first so that the spinner added later is drawn on top of it.
        frame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient(this));
        if (args.getBoolean(WebViewExtra.ENABLE_JS.name())) {
            webView.getSettings().setJavaScriptEnabled(true);
            // The bridge exists only when JavaScript is on, and page scripts reach it by the name
            // "WebAppBridge".
            webView.addJavascriptInterface(new WebAppBridge(inflater.getContext(), webView), "WebAppBridge");
        }
        if (args.getBoolean(WebViewExtra.SHOW_PROGRESS.name())) {
            progressView = new ProgressBar(inflater.getContext());
            frame.addView(progressView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        }
        String url = args.getString(WebViewExtra.URL.name());
        // A missing URL leaves the WebView blank, and the spinner, if shown, stays.
        if (url != null) {
            webView.loadUrl(url);
        }
        return frame;
    }

    final void onPageMostlyLoaded() {
        // This check covers pages opened without a spinner.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void destroyContent() {
        // After this both fields are null, so createContentView must run again before either one
        // is used.
        webView.destroy();
        webView = null;
        progressView = null;
    }
}
