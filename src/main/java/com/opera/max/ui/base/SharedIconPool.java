/*
 * Process-wide singleton that tracks live AppIconCache instances through weak references, so one
 * cache can reuse icons already loaded by another. It also hands out a shared default icon and a
 * placeholder copy of it, both held only weakly here and rebuilt after collection. register,
 * unregister and findCachedIcon lock the pool instance, and each first drops references whose
 * caches have been collected.
 */
package com.opera.max.ui.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.opera.max.R;
import com.opera.max.core.ApplicationEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
class SharedIconPool {
    private static volatile SharedIconPool instance;

    private WeakReference<Drawable> defaultActivityIcon;

    private WeakReference<Drawable> placeholderIconCopy;

    /**
     * Weak references let an undestroyed cache still be garbage collected; purgeClients prunes the
     * stale entries.
     */
    final List<WeakReference<AppIconCache>> clients = new ArrayList<WeakReference<AppIconCache>>();

    /**
     * Returns the first non-null hit from another client's cache in registration order, skipping
     * ignoreEntry, or null when none has the id.
     */
    static Drawable findCachedIcon(SharedIconPool pool, int appId, AppIconCache ignoreEntry) {
        Drawable iconDrawable = null;

        synchronized (pool) {
            pool.purgeClients(null);
            Iterator<WeakReference<AppIconCache>> iter = pool.clients.iterator();
            while (iter.hasNext()) {
                WeakReference<AppIconCache> ref = iter.next();
                AppIconCache client = ref.get();
                if (client != null && client != ignoreEntry && client.iconCache != null) {
                    iconDrawable = client.iconCache.get(appId);
                    if (iconDrawable != null) {
                        break;
                    }
                }
            }
        }

        return iconDrawable;
    }

    private SharedIconPool() {
    }

    /**
     * Double-checked locking; the volatile field makes the published instance visible to other
     * threads.
     */
    public static SharedIconPool getInstance() {
        if (instance == null) {
            synchronized (SharedIconPool.class) {
                if (instance == null) {
                    instance = new SharedIconPool();
                }
            }
        }

        return instance;
    }

    public final Drawable getDefaultIcon() {
        Drawable defaultIcon = null;

        if (defaultActivityIcon != null) {
            defaultIcon = defaultActivityIcon.get();
        }

        // Rebuilt when never set or already collected; falls back to the launcher drawable if the
        // package manager returns null.
        if (defaultIcon == null) {
            Context appContext = ApplicationEnvironment.getAppContext();
            PackageManager pm = appContext.getPackageManager();
            defaultIcon = pm.getDefaultActivityIcon();
            if (defaultIcon == null) {
                defaultIcon = appContext.getResources().getDrawable(R.drawable.ic_launcher);
            }
            defaultActivityIcon = new WeakReference<Drawable>(defaultIcon);
        }

        return defaultIcon;
    }

    public final Drawable getPlaceholderIcon() {
        Drawable popupIcon = null;

        if (placeholderIconCopy != null) {
            popupIcon = placeholderIconCopy.get();
        }

        if (popupIcon == null) {
            // A new drawable from the default icon's constant state, so changing its bounds does
            // not affect the default icon.
            popupIcon = getDefaultIcon().getConstantState().newDrawable();
            placeholderIconCopy = new WeakReference<Drawable>(popupIcon);
        }

        return popupIcon;
    }

    public final synchronized void register(AppIconCache client) {
        purgeClients(null);
        this.clients.add(new WeakReference<AppIconCache>(client));
    }

    public final synchronized void unregister(AppIconCache client) {
        purgeClients(client);
    }

    /**
     * Not synchronized itself; every caller shown holds the pool lock. Removes collected entries
     * and those pointing at client, and null removes only collected ones. The index steps back
     * after a removal so the element shifted into slot i is checked too.
     */
    final void purgeClients(AppIconCache client) {
        for (int i = 0; i < clients.size(); ++i) {
            WeakReference<AppIconCache> ref = clients.get(i);
            AppIconCache refClient = ref.get();
            if (refClient == null || refClient == client) {
                ref.clear();
                clients.remove(i);
                --i;
            }
        }
    }
}
