package com.opera.max.core.util;

/**
 * Base of the objects a WebView page reaches through addJavascriptInterface; only their
 * JavascriptInterface methods are visible to the page.
 */
public abstract class JsBridgeBase {
}
