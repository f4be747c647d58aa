/*
 * Contract for a view that ViewIconUpdater feeds app icons to, keyed by app id.
 */
package com.opera.max.ui.packagequery;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface IconHost {
    View getView();
    void setIcon(int appId, Drawable icon);
}
