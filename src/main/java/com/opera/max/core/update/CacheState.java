/*
 * Working set for the pass cache: the entries sorted by trimEntries, the passes read for them
 * keyed by id, and the language key they were read with.
 */
package com.opera.max.core.update;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CacheState {
	
	public final List<CacheEntry> entries;
	public final Map<String,Pass> passesById;
	public String key;
	
	@Override
	public final Object clone() {
		return copy();
	}

	public CacheState(String key) {
		this.entries = new ArrayList<CacheEntry>();
		this.passesById = new HashMap<String,Pass>();
		this.key = key;
	}

	/**
	 * Shallow copy: a new list and map holding the same entry and pass objects.
	 */
	public final CacheState copy() {
		final CacheState state = new CacheState(key);
		state.entries.addAll(entries);
		state.passesById.putAll(passesById);
		return state;
	}
}
