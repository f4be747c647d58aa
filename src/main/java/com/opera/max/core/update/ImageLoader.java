package com.opera.max.core.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.c.a.b.e_2;
import com.c.a.b.f_2;
import com.opera.max.core.util.BitmapUtils;

/**
 * Process-wide singleton. The first getInstance call configures the shared loader with its
 * context, and later calls ignore their context.
 */
public final class ImageLoader {
	private static ImageLoader instance = null;
	private int refCount;

	public static ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();

			com.c.a.b.h configBuilder = new com.c.a.b.h(context);
			configBuilder.b();
			configBuilder.a(new com.c.a.a.a.b.c());
			configBuilder.a();
			f_2.a().a(configBuilder.c());
		}
		return instance;
	}

	/**
	 * Pair each acquire with a release. When the count drops back to zero, f_2.a().b() is called.
	 */
	public final void acquire() {
		this.refCount += 1;
	}

	public final void release() {
		this.refCount -= 1;
		if (this.refCount == 0) {
			f_2.a().b();
		} else {
			int i = this.refCount;
		}
	}

	public final void displayImage(String url, ImageView imageView, int defaultImage) {
		e_2 options = new e_2();
		options.a = defaultImage;
		options.c = defaultImage;
		options.h = true;
		options.i = true;

		f_2.a().a(url, imageView, options.a(), new com.c.a.b.f.a_2() {
			private final ImageLoadListener listener = null;

			@Override
			public final void a() {
				if (this.listener != null)
					this.listener.onLoadStarted();
			}

			@Override
			public final void b() {
				if (this.listener != null)
					this.listener.onLoadFailed();
			}

			@Override
			public final void a(String imageUri, Bitmap loadedImage) {
				if (this.listener != null)
					this.listener.onLoadComplete(imageUri, BitmapUtils.toDrawable(loadedImage));
			}

			@Override
			public final void c() {
				if (this.listener != null)
					this.listener.onLoadCancelled();
			}
		});
	}

	/**
	 * Loads an image without a target view. Each callback is skipped when the listener is null,
	 * and bitmaps are converted to Drawables before delivery.
	 */
	public final void loadImage(String url, final ImageLoadListener listener) {
		e_2 options = new e_2();
		options.h = true;
		options.i = true;

		f_2.a().a(url, options.a(), new com.c.a.b.f.a_2() {
			@Override
			public final void a() {
				if (listener != null)
					listener.onLoadStarted();
			}

			@Override
			public final void b() {
				if (listener != null)
					listener.onLoadFailed();
			}

			@Override
			public final void a(String imageUri, Bitmap loadedImage) {
				if (listener != null)
					listener.onLoadComplete(imageUri, BitmapUtils.toDrawable(loadedImage));
			}

			@Override
			public final void c() {
				if (listener != null)
					listener.onLoadCancelled();
			}
		});
	}
}
