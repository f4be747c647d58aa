/*
 * Callbacks for taps on the list's empty and loading notices, and on the store entry.
 */
package com.opera.max.ui.pass;

import android.widget.FrameLayout;

public interface EmptyNoticeListener {
    void onEmptyNoticeClicked(FrameLayout frameLayout);

    void onLoadingClicked(FrameLayout frameLayout);

    void onStoreClicked();
}
