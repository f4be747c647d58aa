/*
 * Owned by a PageCacheManager; runTasks posts every CacheTask in its list under the queue's lock
 * and leaves them in the list.
 */
package com.opera.max.core.web;

import java.util.ArrayList;
import java.util.List;

public final class TaskQueue {
  final PageCacheManager owner;
  private final List<CacheTask> tasks;

  TaskQueue(PageCacheManager owner) {
    this.owner = owner;
    this.tasks = new ArrayList<CacheTask>();
  }

  public synchronized void runTasks() {
    for (final CacheTask task : this.tasks) {
      task.post();
    }
  }
}
