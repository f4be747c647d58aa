package com.opera.max.core.util;

/**
 * A JavaScript bridge under the name FeedbackJsInterface uses.
 */
public abstract class JavascriptBridge extends JsBridgeBase {
}
