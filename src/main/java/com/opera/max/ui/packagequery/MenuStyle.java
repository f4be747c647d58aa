/*
 * Menu look: ImageMenu shows item icons and uses a wider popup.
 */
package com.opera.max.ui.packagequery;

public enum MenuStyle {
    ImageMenu,
    TextMenu
};
