/*
 * Caches the icon, title and notifier views of one menu row so MenuItemAdapter can reuse them.
 */
package com.opera.max.ui.packagequery;

import android.widget.ImageView;
import android.widget.TextView;

import com.opera.max.ui.notifier.Notifier;

final class ItemViewHolder {

    public ImageView icon;
    public TextView title;
    public Notifier notifier;
}
