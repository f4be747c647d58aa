/*
 * Tracks which update types a batch still waits for and collects each type's result. When the last
 * required type is reported, it passes all the results to the callback, if there is one.
 */
package com.opera.max.core.update;

import java.util.HashMap;
import java.util.List;

public final class PendingBatch {
	private final BatchCallback callback;
	final List<UpdateType> requiredTypes;
	private final HashMap<UpdateType, UpdateResult> results;

	PendingBatch(BatchCallback callback, List<UpdateType> required) {
		this.callback = callback;
		this.results = new HashMap();
		this.requiredTypes = required;
	}

	/**
	 * A type that is not still required, including a repeat, is ignored and gives false. The
	 * result is true only on the report that empties the list.
	 */
	protected final boolean markCompleted(UpdateType type, UpdateResult res) {
		if (requiredTypes.contains(type)) {
			requiredTypes.remove(type);
			this.results.put(type, res);

			if (requiredTypes.isEmpty()) {
				if (callback != null) {
					callback.onComplete(new UpdateResults(results));
				}
				return true;
			}
		}

		return false;
	}
}
