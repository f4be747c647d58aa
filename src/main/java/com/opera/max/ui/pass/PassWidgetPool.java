/*
 * Process-wide pool that reuses MyPassPassInfoWidget views, each held through a soft reference in
 * a PooledWidget with an in-use flag. obtainWidget hands out the first free widget that is still
 * alive, or inflates a new one and adds it. releaseWidget marks the widget free again. Both scans
 * prune entries whose reference the garbage collector has cleared.
 */
package com.opera.max.ui.pass;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PassWidgetPool {
    private static PassWidgetPool instance;
    List<PooledWidget> widgets;

    public static PassWidgetPool getInstance() {
        if (instance == null) {
            instance = new PassWidgetPool();
        }
        return instance;
    }

    private PassWidgetPool() {
        this.widgets = new ArrayList<PooledWidget>(20);
    }

    public final MyPassPassInfoWidget obtainWidget(final ViewGroup parent) {
        PooledWidget pooledWidget = null;
        final Iterator<PooledWidget> iterator = this.widgets.iterator();
        while (iterator.hasNext()) {
            final PooledWidget pWidget = iterator.next();
            if (pWidget.inUse) {
                continue;
            }
            if (pWidget.widgetRef.get() != null) {
                pooledWidget = pWidget;
                break;
            }
            // The soft reference was cleared; drop the stale entry
            iterator.remove();
        }
        if (pooledWidget == null) {
            // A new widget is inflated against the parent and kept in the pool, so the list grows
            // to match the largest number of widgets in use at once.
            pooledWidget = new PooledWidget(MyPassPassInfoWidget.inflate(parent.getContext(), parent));
            this.widgets.add(pooledWidget);
        }
        pooledWidget.inUse = true;
        return pooledWidget.widgetRef.get();
    }

    public final void releaseWidget(final MyPassPassInfoWidget widget) {
        final Iterator<PooledWidget> iterator = this.widgets.iterator();
        while (iterator.hasNext()) {
            final PooledWidget pooledWidget = iterator.next();
            final MyPassPassInfoWidget widget2 = pooledWidget.widgetRef.get();
            if (widget2 == null) {
                // Stale entries met before the match are removed; entries after the match are not
                // visited.
                iterator.remove();
            }
            else if (widget2 == widget) {
                pooledWidget.inUse = false;
                // When more than ten entries remain, the freed entry is dropped; for example,
                // eleven entries become ten. The list can still exceed ten while many widgets are
                // in use.
                if (this.widgets.size() > 10) {
                    iterator.remove();
                }
                return;
            }
        }
    }
}
