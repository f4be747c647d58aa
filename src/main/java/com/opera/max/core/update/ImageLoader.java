/*
 * Wraps the Universal Image Loader singleton. The first getInstance() configures it once.
 * displayImage() shows an image in a view with a placeholder, and loadImage() fetches an image and
 * reports progress to an ImageLoadListener as a Drawable. Callers share the library's memory cache
 * and bracket their use with acquire() and release().
 */
package com.opera.max.core.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.opera.max.core.util.BitmapUtils;

public final class ImageLoader {
	private static ImageLoader instance = null;
	private int refCount;

	public static ImageLoader getInstance(Context context) {
		if (instance == null) {
			// Only the first call configures the library, so its context is the one used and
			// contexts passed later are ignored.
			instance = new ImageLoader();

			ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
			// The configuration keeps one size per image in memory, names disk files by MD5, and
			// serves the newest queued request first.
			configBuilder.denyCacheImageMultipleSizesInMemory();
			configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
			configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(configBuilder.build());
		}
		return instance;
	}

	/**
	 * Pair each acquire with a release. When the count drops back to zero, Universal Image Loader's clearMemoryCache() is called.
	 */
	public final void acquire() {
		this.refCount += 1;
	}

	public final void release() {
		// Unbalanced releases push the count below zero, and the cache is then cleared only when a
		// later release brings it back to exactly zero.
		this.refCount -= 1;
		if (this.refCount == 0) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
		}
	}

	public final void displayImage(String url, ImageView imageView, int defaultImage) {
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
		// The same drawable resource is shown while loading and after a failure; results are
		// cached both in memory and on disk.
		options.showImageOnLoading(defaultImage);
		options.showImageOnFail(defaultImage);
		options.cacheInMemory(true);
		options.cacheOnDisk(true);

		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options.build(), new ImageLoadingListener() {
			private final ImageLoadListener listener = null;

			@Override
			public final void onLoadingStarted(String imageUri, View view) {
				if (this.listener != null)
					this.listener.onLoadStarted();
			}

			@Override
			public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (this.listener != null)
					this.listener.onLoadFailed();
			}

			@Override
			public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (this.listener != null)
					this.listener.onLoadComplete(imageUri, BitmapUtils.toDrawable(loadedImage));
			}

			@Override
			public final void onLoadingCancelled(String imageUri, View view) {
				if (this.listener != null)
					this.listener.onLoadCancelled();
			}
		});
	}

	/**
	 * No placeholder options are set because no view is involved, and the view argument of each
	 * callback is ignored. A null listener is allowed, since each callback checks it before
	 * forwarding.
	 */
	public final void loadImage(String url, final ImageLoadListener listener) {
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
		options.cacheInMemory(true);
		options.cacheOnDisk(true);

		com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, options.build(), new ImageLoadingListener() {
			@Override
			public final void onLoadingStarted(String imageUri, View view) {
				if (listener != null)
					listener.onLoadStarted();
			}

			@Override
			public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (listener != null)
					listener.onLoadFailed();
			}

			@Override
			public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The loaded Bitmap is converted with BitmapUtils.toDrawable before it is handed
				// on.
				if (listener != null)
					listener.onLoadComplete(imageUri, BitmapUtils.toDrawable(loadedImage));
			}

			@Override
			public final void onLoadingCancelled(String imageUri, View view) {
				if (listener != null)
					listener.onLoadCancelled();
			}
		});
	}
}
