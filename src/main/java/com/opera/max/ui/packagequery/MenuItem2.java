package com.opera.max.ui.packagequery;

import android.graphics.drawable.Drawable;

/**
 * One entry of an ItemMenuPopup: the menu item's id, title, icon and the description its
 * notifier shows.
 */
public final class MenuItem2 {
    public final int id;
    public final String title;
    public final Drawable icon;
    public final String description;

    public MenuItem2(int id, String title, Drawable icon, String description) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.description = description;
    }
}
