/*
 * Parsed ping answer: a lifetime in milliseconds plus the elapsedRealtime clock reading taken at
 * creation.
 */
package com.opera.max.core.web;

import android.os.SystemClock;

final class PingResult {
  final long ttlMillis;
  final long receivedAt;

  public PingResult(long ttlMillis) {
    this.ttlMillis = ttlMillis;
    this.receivedAt = SystemClock.elapsedRealtime();
  }
}
