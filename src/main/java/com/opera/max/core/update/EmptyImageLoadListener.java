/*
 * Implements every ImageLoadListener callback as an empty method so subclasses override just some;
 * onLoadStarted is final.
 */
package com.opera.max.core.update;

import android.graphics.drawable.Drawable;

public class EmptyImageLoadListener implements ImageLoadListener {
	@Override
	public final void onLoadStarted() {
	}

	@Override
	public void onLoadComplete(String imageUri, Drawable drawable) {
	}

	@Override
	public void onLoadFailed() {
	}

	@Override
	public void onLoadCancelled() {
	}
}
