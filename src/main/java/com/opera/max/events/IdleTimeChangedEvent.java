package com.opera.max.events;

import com.opera.max.util.SettingsEvent;

/**
 * Posted when the traffic idle time range changes; settings screens showing it get it as a
 * SettingsEvent.
 */
public class IdleTimeChangedEvent extends SettingsEvent {
}
