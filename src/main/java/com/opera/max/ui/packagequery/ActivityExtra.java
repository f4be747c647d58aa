package com.opera.max.ui.packagequery;

/**
 * Boolean intent extra keys, where name() is the key.
 */
public enum ActivityExtra {
    /**
     * whether show the title icon on the action bar
     */
    SHOW_TITLE_ICON,
    /**
     * whether show the action bar
     */
    SHOW_ACTION_BAR,
    /**
     * whether show the theme background
     */
    SHOW_THEME_BACKGROUND,
}
