/*
 * Record of a cached pass id and its timestamp, sorted newest first so trimming can drop entries
 * from the end.
 */
package com.opera.max.core.update;

final class CacheEntry implements Comparable {
	
	public final String id;
	public final long timestamp;
	
	@Override
	public final int compareTo(Object obj) {
		final CacheEntry other = (CacheEntry)obj;
		// Equal timestamps fall back to ascending id, so (a,100) sorts before (b,100).
		return timestamp > other.timestamp ? -1 : timestamp < other.timestamp ? 1 : id.compareTo(other.id);
	}

	public CacheEntry(String id, long timestamp) {
		this.id = id;
		this.timestamp = timestamp;
	}
}
