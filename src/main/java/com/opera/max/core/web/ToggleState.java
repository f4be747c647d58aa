/*
 * Immutable holder for one boolean set at construction.
 */
package com.opera.max.core.web;

public final class ToggleState {
  public final boolean value;

  public ToggleState(boolean value) {
    this.value = value;
  }
}
