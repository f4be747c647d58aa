/*
 * Forwards StatusManager state events to the pass store activity. Data-change events redraw the
 * content only while the activity is not paused, that is, while no StorePurchaseAction batch is
 * pending. Refresh events are dropped once the activity is destroyed, and they drive the loading
 * view.
 */
package com.opera.max.ui.pass;

import com.opera.max.core.update.StateListenerAdapter;
import com.opera.max.core.update.UpdateResult;
import com.opera.max.core.update.UpdateResults;
import com.opera.max.ui.base.ActivityState;

final class StoreStateListener extends StateListenerAdapter {

    final DrarinoPassStoreActivity activity;
    
    StoreStateListener(DrarinoPassStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActiveChanged(UpdateResult result) {
        if (!activity.paused) {
        activity.updateContent();
    }
    }

    @Override
    public final void onPurchaseChanged(UpdateResult result) {
        if (!activity.paused) {
        activity.updateContent();
    }
    }

    @Override
    public final void onStoreChanged() {
        if (!activity.paused) {
        activity.updateContent();
    }
    }

    @Override
    public final void onDataUsageChanged(UpdateResult result) {
        if (!activity.paused) {
            activity.updateContent();
        }
    }

    @Override
    public final void onPreRefresh() {
        // Pre-refresh needs both checks to pass: the activity is not destroyed and not paused.
        if (activity.getState() != ActivityState.DESTROYED) {
            if(!activity.paused) {
                activity.updateContent();
            }
        }
    }
    
    @Override
    public final void onRefreshStarted() {
        // The loading view is shown even while paused, and onBatchComplete hides it again.
        if (activity.getState() != ActivityState.DESTROYED) {
            activity.showLoadingView();
        }
    }
    
    @Override
    public final void onBatchComplete(UpdateResults results) {
        // Completion redraws the content regardless of paused.
        if (activity.getState() != ActivityState.DESTROYED) {
            activity.hideLoadingView();
            activity.updateContent();
        }
    }

}
