// Stand-in for the image loader's configuration builder under its shrunk name: hands on to Universal Image Loader's.
package com.c.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class h {
    private final ImageLoaderConfiguration.Builder builder;

    public h(Context context) {
        builder = new ImageLoaderConfiguration.Builder(context);
    }

    /** Keeps one size of each image in memory. */
    public h b() {
        builder.denyCacheImageMultipleSizesInMemory();
        return this;
    }

    /** Names the disk cache files. */
    public h a(FileNameGenerator generator) {
        builder.diskCacheFileNameGenerator(generator);
        return this;
    }

    /** Loads the latest requested image first. */
    public h a() {
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        return this;
    }

    public ImageLoaderConfiguration c() {
        return builder.build();
    }
}
