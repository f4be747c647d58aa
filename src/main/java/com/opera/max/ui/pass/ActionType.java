package com.opera.max.ui.pass;

/**
 * What the action button of a pass card does when tapped.
 */
enum ActionType {
    INSTALL,
    OPEN,
    GROUP_OPEN,
    USE,
    BUY
}
