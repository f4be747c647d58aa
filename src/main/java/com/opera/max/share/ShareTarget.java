/*
 * Pairs a label and icon shown in the share dialog with the ShareContent shared when it is picked;
 * content starts null until setContent.
 */
package com.opera.max.share;

import android.graphics.drawable.Drawable;

class ShareTarget {
    public final Drawable icon;
    public final String label;

    public ShareTarget(String label, Drawable icon) {
        this.label = label;
        this.icon = icon;
    }

    final void setContent(ShareContent content) {
        this.content = content;
    }

    final ShareContent getContent() {
        return this.content;
    }

    private ShareContent content;

    private static final String TAG = ShareTarget.class.getSimpleName();
}
