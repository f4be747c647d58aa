/*
 * Lazy process-wide singleton holding a set of integer ids and a TaskQueue that points back to it;
 * getInstance is synchronized, so only one instance is created through it.
 */
package com.opera.max.core.web;

import java.util.HashSet;
import java.util.Set;

public final class PageCacheManager {
  private static PageCacheManager instance;
  public final Set<Integer> ids;
  public final TaskQueue queue;

  public PageCacheManager() {
    this.ids = new HashSet<Integer>();
    this.queue = new TaskQueue(this);
  }

  public static synchronized PageCacheManager getInstance() {
    if (instance == null) {
      instance = new PageCacheManager();
    }
    return instance;
  }
}
