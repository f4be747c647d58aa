/*
 * Hands each saved usage value for a slot to the owning QueryManager's current callback, and skips
 * it while none is set.
 */
package com.opera.max.core.purchase;

import com.opera.max.core.traffic_package.store.UsageListener;

final class ResultForwarder implements UsageListener {
    final QueryManager owner;

    ResultForwarder(QueryManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onUsageSaved(int slotId, String usage, String time, long st) {
        if (owner.callback != null) {
            owner.callback.onQueryResult(slotId, usage, time, st);
        }
    }
}
