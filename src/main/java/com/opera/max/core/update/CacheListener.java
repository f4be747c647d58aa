/*
 * Callback run by CacheLoadTask after it rebuilds the cached pass list.
 */
package com.opera.max.core.update;

public interface CacheListener {
	public void onChanged();
}
