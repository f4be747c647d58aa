/*
 * Enum of seven event kinds, from TimeUp to FirstTimeUserGuideCompleted.
 */
package com.opera.max.core.web;

enum WebEvent {
  TimeUp,
  Initialization,
  VpnPreparationStateChanged,
  SettingsChanged,
  RunningStateChanged,
  DateTimeSet,
  FirstTimeUserGuideCompleted
}
