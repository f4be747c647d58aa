/*
 * Notified through its own Handler when RoamingMonitor sees the roaming state change.
 */
package com.opera.max.core.web;

public interface RoamingListener {
  void onRoamingChanged();
}
