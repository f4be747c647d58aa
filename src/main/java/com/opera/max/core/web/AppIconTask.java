package com.opera.max.core.web;

import android.graphics.drawable.Drawable;

/**
 * Posted when an app's icon has been loaded.
 */
public final class AppIconTask {
    public final int appId;
    public final Drawable icon;
    public final IconShape shape;

    public AppIconTask(int appId, Drawable icon, IconShape shape) {
        this.appId = appId;
        this.icon = icon;
        this.shape = shape;
    }
}
