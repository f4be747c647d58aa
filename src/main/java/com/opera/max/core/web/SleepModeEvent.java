/*
 * Two-value enum naming the start and the end of sleep mode.
 */
package com.opera.max.core.web;

enum SleepModeEvent {
  StartSleepMode, EndSleepMode
}
