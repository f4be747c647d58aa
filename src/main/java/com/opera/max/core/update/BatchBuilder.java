/*
 * Collects the update types a batch must wait for, without duplicates and in the order first
 * required, and turns them, with an optional callback, into a PendingBatch. Each require method
 * returns the builder so calls can be chained.
 */
package com.opera.max.core.update;

import java.util.LinkedList;
import java.util.List;

public final class BatchBuilder {
	private final BatchCallback callback;
	private final List<UpdateType> requiredTypes;

	public BatchBuilder() {
		this((BatchCallback) null);
	}

	public BatchBuilder(BatchCallback callback) {
		this.callback = callback;
		this.requiredTypes = new LinkedList();
	}

	public final PendingBatch build() {
		return new PendingBatch(this.callback, this.requiredTypes);
	}

	public final BatchBuilder requireActive() {
		addType(UpdateType.Active);
		return this;
	}

	public final BatchBuilder requirePurchase() {
		addType(UpdateType.Purchase);
		return this;
	}

	public final BatchBuilder requireStore() {
		addType(UpdateType.Store);
		return this;
	}

	public final BatchBuilder requireDataUsage() {
		addType(UpdateType.DataUsage);
		return this;
	}

	public final BatchBuilder requireCoupon() {
		addType(UpdateType.Coupon);
		return this;
	}

	/**
	 * A type required twice is kept once, so the batch waits for it only once.
	 */
	private void addType(UpdateType type) {
		if (!this.requiredTypes.contains(type)) {
			this.requiredTypes.add(type);
		}
	}
}
