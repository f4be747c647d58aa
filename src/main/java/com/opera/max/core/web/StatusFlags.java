/*
 * Immutable pair of an integer count and an enabled flag.
 */
package com.opera.max.core.web;

public final class StatusFlags {
  public final int count;
  public final boolean enabled;

  public StatusFlags(int count, boolean enabled) {
    this.count = count;
    this.enabled = enabled;
  }
}
