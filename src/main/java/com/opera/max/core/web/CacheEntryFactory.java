/*
 * Abstract hook that builds the WebAppGroup for a CacheEntry that has a group key.
 */
package com.opera.max.core.web;

public abstract class CacheEntryFactory {
  protected abstract WebAppGroup createEntry(CacheEntry cacheEntry);
}
