/*
 * Labels the three states content can be in: loading, empty, or nothing to expand.
 */
package com.opera.max.ui.pass;

enum ContentState {
    LOADING,
    EMPTY,
    NOTHING_TO_EXPAND
}
