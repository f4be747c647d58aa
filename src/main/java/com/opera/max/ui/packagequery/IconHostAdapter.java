/*
 * Base adapter that creates a ViewIconUpdater for the given IconHost and holds it so it stays
 * reachable.
 */
package com.opera.max.ui.packagequery;

import android.widget.BaseAdapter;

public abstract class IconHostAdapter extends BaseAdapter {
    @SuppressWarnings("unused")
    private final ViewIconUpdater binder;

    public IconHostAdapter(IconHost iconHost) {
        binder = new ViewIconUpdater(iconHost);
    }

}
