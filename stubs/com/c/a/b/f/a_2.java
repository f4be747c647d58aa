// Stand-in for the image loader's listener under its shrunk name: a Universal Image Loader ImageLoadingListener
// whose callbacks take the short names and drop the arguments the app doesn't read.
package com.c.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public abstract class a_2 implements ImageLoadingListener {
    /** Started. */
    public abstract void a();

    /** Failed. */
    public abstract void b();

    /** Loaded. */
    public abstract void a(String imageUri, Bitmap loadedImage);

    /** Cancelled. */
    public abstract void c();

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
        a();
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        b();
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        a(imageUri, loadedImage);
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
        c();
    }
}
