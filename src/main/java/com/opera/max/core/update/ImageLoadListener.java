/*
 * Callbacks that ImageLoader forwards from Universal Image Loader: start, completion with a
 * Drawable, failure and cancellation.
 */
package com.opera.max.core.update;

import android.graphics.drawable.Drawable;

public abstract interface ImageLoadListener {
	public abstract void onLoadStarted();

	public abstract void onLoadComplete(String imageUri, Drawable drawable);

	public abstract void onLoadFailed();

	public abstract void onLoadCancelled();
}
