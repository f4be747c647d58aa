package com.opera.max.ui.pass;

import android.view.View;
import android.view.ViewGroup;

/**
 * A pass grid tile that owns its view and keeps it cached between calls.
 */
interface PassGridItem {
    /** Create the new itemView or return the created view */
    View createView(final ViewGroup parent);

    /** If next time the view is required, the {@link #createView} will be called. */
    void release();
}
