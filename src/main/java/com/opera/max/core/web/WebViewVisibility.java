/*
 * Three visibility actions for a web view: hide, show or remove.
 */
package com.opera.max.core.web;

public enum WebViewVisibility {
    HIDE,
    SHOW,
    REMOVE,
    ;
}
