package com.opera.max.ui.pulltorefresh;

import android.view.View;

/**
 * Told when the user releases a pull far enough to refresh.
 */
public interface OnRefreshListener<V extends View> {
    void onRefresh();
}
