/*
 * Implements every listener method as a no-op, so a subclass needs to override only the
 * notifications it uses.
 */
package com.opera.max.core.update;

public class StateListenerAdapter implements StateListener {
	@Override
	public void onActiveChanged(UpdateResult result) {
	}

	@Override
	public void onPurchaseChanged(UpdateResult result) {
	}

	@Override
	public void onStoreChanged() {
	}

	@Override
	public void onDataUsageChanged(UpdateResult result) {
	}

	@Override
	public void onPreRefresh() {
	}

	@Override
	public void onRefreshStarted() {
	}

	@Override
	public void onBatchComplete(UpdateResults batchResults) {
	}
}
