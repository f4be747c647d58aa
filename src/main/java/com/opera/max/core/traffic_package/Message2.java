/*
 * The type of the messages passed to dispatchers and their listeners.
 */
package com.opera.max.core.traffic_package;

public interface Message2 {
}
