/*
 * Receives changes to active passes, purchases, the store and data usage, as well as refresh
 * phases and completed refresh batches.
 */
package com.opera.max.core.update;

public abstract interface StateListener {
	public abstract void onActiveChanged(UpdateResult result);

	public abstract void onPurchaseChanged(UpdateResult result);

	public abstract void onStoreChanged();

	public abstract void onDataUsageChanged(UpdateResult result);

	public abstract void onPreRefresh();

	public abstract void onRefreshStarted();

	public abstract void onBatchComplete(UpdateResults batchResults);
}
