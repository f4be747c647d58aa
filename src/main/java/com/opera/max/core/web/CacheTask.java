package com.opera.max.core.web;

import com.opera.max.core.util.HandlerTask;

/**
 * HandlerTask that holds a CacheHandle. Running it does nothing.
 */
final class CacheTask extends HandlerTask {
	private CacheHandle handle;

	@Override
	protected final void run() {
	}
}
