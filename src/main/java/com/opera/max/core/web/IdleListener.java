/*
 * Receives SleepScheduler events: an id's idle timeout and a foreground state change.
 */
package com.opera.max.core.web;

public interface IdleListener {
  void onIdleTimeout(int uid);

  void onIdleStart(int uid);
}
