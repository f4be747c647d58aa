/*
 * Wraps per-type update results and derives two summary flags from them once, at construction.
 */
package com.opera.max.core.update;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * List of update results for all update types
 */
public final class UpdateResults {

	/**
	 * True only when no result is FAILED; SUCCESS_CHANGED counts as success here, and an empty map
	 * gives true.
	 */
	public final boolean allUpToDate;
	/**
	 * True when at least one result is SUCCESS_CHANGED; an empty map gives false.
	 */
	public final boolean hasChanged;
	
	private final HashMap<UpdateType, UpdateResult> resultMap;
	
	public UpdateResults(HashMap<UpdateType, UpdateResult> resultMap) {
		// The map is kept by reference, so later changes to it show in getResult but not in the
		// flags computed below.
		this.resultMap = resultMap;
		
		boolean allUpToDate = true;
		boolean hasChanged = false;
		for (Map.Entry<UpdateType, UpdateResult> entry: this.resultMap.entrySet()) {
			allUpToDate = allUpToDate && entry.getValue().isSuccess();
			hasChanged = hasChanged || entry.getValue().isChanged();
		}
		this.hasChanged = hasChanged;
		this.allUpToDate = allUpToDate;
	}
	
	public final UpdateResult getResult(UpdateType type) {
		return resultMap.get(type);
	}
	
	public final boolean isChanged(UpdateType type) {
		UpdateResult result = getResult(type);
		// A type missing from the map counts as unchanged.
		return result != null && result.isChanged(); 
	}
	
	@Override
	public final String toString() {
		Iterator<Map.Entry<UpdateType, UpdateResult>> it = resultMap.entrySet().iterator();
		StringBuilder sb = new StringBuilder();
		// Writes one line per entry, in HashMap iteration order.
		while (it.hasNext()) {
			Map.Entry<UpdateType, UpdateResult> pairs = it.next();
			sb.append(String.format("Type: %s, Result: %s", pairs.getKey(), pairs.getValue()));
			sb.append("\n");
		}
		return sb.toString();
	}
}
