/*
 * Serves application icons by id through a per-instance LRU cache, falling back first to icons
 * held by other registered caches via SharedIconPool and then to a PackageManager load. Until
 * release() is called, a miss is loaded synchronously on the caller's thread. After that, a
 * placeholder is returned, and the real icon is loaded on a lazily started HandlerThread and
 * announced with an AppIconTask on the EventBus. Each instance registers with the pool in its
 * constructor, and destroy() unregisters it, empties its cache and stops the worker thread.
 */
package com.opera.max.ui.base;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.LruCache;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.web.AppIconTask;
import com.opera.max.core.web.AppInfo;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.IconShape;

import java.util.Map;

@SuppressWarnings("deprecation")
public class AppIconCache {
    private static PackageManager packageManager = ApplicationEnvironment.getAppContext().getPackageManager();
    private static Drawable defaultIcon;
    private static Drawable placeholderIcon;

    /**
     * Package-visible so SharedIconPool can read entries from other instances; resizeCache swaps
     * in a new cache object instead of resizing this one.
     */
    LruCache<Integer, Drawable> iconCache;
    /**
     * Set by release(); it switches getIcon misses from synchronous loading to background loading.
     */
    private boolean released;
    private HandlerThread iconThread;
    private Handler iconHandler;

    public AppIconCache(int maxSize) {
        ApplicationManager.getInstance(); // Ensure ApplicationManager is initialized.
        iconCache = new LruCache<Integer, Drawable>(maxSize);
        SharedIconPool.getInstance().register(this);
    }

    /**
     * Lookup order: a non-positive id gives the default icon, then this cache, then other
     * registered caches, then a load. A hit found in another cache is returned but not copied into
     * this one.
     */
    public final Drawable getIcon(final int appId) {
        Drawable iconDrawable;
        if (ApplicationManager.isNonPositive(appId)) {
            return getDefaultIcon();
        }

        iconDrawable = iconCache.get(appId);
        if (iconDrawable == null) {
            iconDrawable = SharedIconPool.findCachedIcon(SharedIconPool.getInstance(), appId, this);
            if (iconDrawable == null) {
                if (released) {
                    getWorkerHandler().post(new Runnable() {
                        @Override
                        public final void run() {
                            // Runs on the worker thread; caching the result lets a later getIcon
                            // call for the same id hit, and the posted event carries the loaded
                            // icon for listeners showing the placeholder.
                            Drawable loadedIcon = loadAndCache(appId);
                            EventBus.post(new AppIconTask(appId, loadedIcon, IconShape.ROUND));
                        }
                    });
                    iconDrawable = getPlaceholderIcon();
                } else {
                    iconDrawable = loadAndCache(appId);
                }
            }
        }

        return iconDrawable;
    }

    // From now on, icons that are not cached yet are loaded on a background thread.
    public final void release() {
        released = true;
    }

    /**
     * The null check means nothing is cached when even the fallback icon is null.
     */
    final Drawable loadAndCache(int appId) {
        Drawable iconDrawable = loadAppIcon(appId);
        if (iconDrawable != null) {
            iconCache.put(Integer.valueOf(appId), iconDrawable);
        }

        return iconDrawable;
    }

    /**
     * Returns the package manager's icon for the app's package, or the default icon when the app
     * is unknown or removed, has uid 1013, or its package name cannot be found.
     */
    private static Drawable loadAppIcon(int appId) {
        Drawable iconDrawable = null;
        Drawable fallbackIcon = getDefaultIcon();
        AppInfo appInfo = ApplicationManager.getInstance().getApp(appId);
        if (appInfo != null && !appInfo.isRemoved()) {
            if (appInfo.getUid() == 1013) {
                iconDrawable = getDefaultIcon();
            } else if (!appInfo.isRemoved()) {
                try {
                    iconDrawable = packageManager.getApplicationIcon(appInfo.getPackageName());
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }

        return iconDrawable != null ? iconDrawable : fallbackIcon;
    }

    /**
     * Only grows: a request at or below the current maximum is ignored. The new cache gets four
     * spare slots, e.g. 20 requested gives capacity 24, and entries are copied from a snapshot
     * before the old cache is emptied.
     */
    public final void resizeCache(int maxEntries) {
        if (maxEntries > this.iconCache.maxSize()) {
            LruCache<Integer, Drawable> newCache = new LruCache<Integer, Drawable>(maxEntries + 4);
            Map<Integer, Drawable> oldSnapshot = iconCache.snapshot();
            assert oldSnapshot != null;
            if (oldSnapshot != null) {
                for (Map.Entry<Integer, Drawable> entry : oldSnapshot.entrySet()) {
                    newCache.put(entry.getKey(), entry.getValue());
                }
            }
            iconCache.evictAll();
            iconCache = newCache;
        }
    }

    /**
     * Double-checked lazy fetch from the pool; this static field holds a strong reference, so the
     * pool's weak reference to the same drawable stays alive.
     */
    public static Drawable getDefaultIcon() {
        if (defaultIcon == null) {
            synchronized (AppIconCache.class) {
                if (defaultIcon == null) {
                    defaultIcon = SharedIconPool.getInstance().getDefaultIcon();
                }
            }
        }

        return defaultIcon;
    }

    /**
     * Same pattern as getDefaultIcon; the pool builds the placeholder as a separate drawable from
     * the default icon's constant state.
     */
    private static Drawable getPlaceholderIcon() {
        if (placeholderIcon == null) {
            synchronized (AppIconCache.class) {
                if (placeholderIcon == null) {
                    placeholderIcon = SharedIconPool.getInstance().getPlaceholderIcon();
                }
            }
        }

        return placeholderIcon;
    }

    /**
     * Creates and starts the worker thread on first use only; getIcon calls this only after
     * release().
     */
    private Handler getWorkerHandler() {
        if (iconHandler == null) {
            synchronized (this) {
                if (iconHandler == null) {
                    assert iconThread == null;
                    iconThread = new HandlerThread("AppsIconsCacheHandlerThread");
                    iconThread.start();
                    iconHandler = new Handler(iconThread.getLooper());
                }
            }
        }

        return iconHandler;
    }

    /**
     * Unregistering first stops other caches from finding this one's entries. Pending loads are
     * removed before the thread quits, and both fields are nulled so a later background load would
     * start a fresh thread.
     */
    public final void destroy() {
        SharedIconPool.getInstance().unregister(this);
        iconCache.evictAll();
        if (iconHandler != null) {
            synchronized (this) {
                if (iconHandler != null) {
                    iconHandler.removeCallbacksAndMessages(null);
                    iconThread.quit();
                    iconThread = null;
                    iconHandler = null;
                }
            }
        }
    }
}
