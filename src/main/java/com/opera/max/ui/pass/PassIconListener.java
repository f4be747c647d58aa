/*
 * Receives a pass icon load for a PassInfoItem and applies the image as the tile's icon
 * background, keeping the current download badge state. Only completed loads act; start, failure
 * and cancel do nothing.
 */
package com.opera.max.ui.pass;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.opera.max.R;
import com.opera.max.core.update.ImageLoadListener;

final class PassIconListener implements ImageLoadListener {
    final PassInfoItem owner;

    PassIconListener(final PassInfoItem owner) {
        this.owner = owner;
    }

    @Override
    public final void onLoadStarted() {
    }

    @Override
    public final void onLoadComplete(final String url, final Drawable drawable) {
        // The URL must equal the group's category string, which refresh passes as the image URL,
        // so results for other images are dropped; a tile already released (itemView null) is
        // skipped.
        if (url.equals(this.owner.passInfo.source.category)) {
            if (this.owner.itemView != null) {
                final ImageView imageView = (ImageView) this.owner.itemView.findViewById(R.id.icon);
                this.owner.setIcon(imageView, drawable, this.owner.isPurchasable(), this.owner.isDownloading());
            }
        }
    }

    @Override
    public final void onLoadFailed() {
    }

    @Override
    public final void onLoadCancelled() {
    }
}
