/*
 * Three-valued roaming state; isRoaming treats unknown the same as not roaming.
 */
package com.opera.max.core.web;

public enum RoamingState2 {
  ROAMING_YES, ROAMING_NO, ROAMING_UNKNOWN;

  public final boolean isRoaming() {
    return this == ROAMING_YES;
  }
}
