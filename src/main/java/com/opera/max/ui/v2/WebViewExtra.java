/*
 * Five constant names for web view extras; no behaviour is attached to them.
 */
package com.opera.max.ui.v2;

enum WebViewExtra {
    URL, TITLE, SHOW_PROGRESS, OPEN_TYPE, ENABLE_JS
}
