// Stand-in for the image loader's display options builder under its shrunk name: builds Universal Image Loader's options.
package com.c.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class e_2 {
    /** Image shown while loading (resource id, 0 for none). */
    public int a;
    /** Image shown when loading failed (resource id, 0 for none). */
    public int c;
    /** Keep the image in the memory cache. */
    public boolean h;
    /** Keep the image in the disk cache. */
    public boolean i;

    public DisplayImageOptions a() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(a)
                .showImageOnFail(c)
                .cacheInMemory(h)
                .cacheOnDisk(i)
                .build();
    }
}
