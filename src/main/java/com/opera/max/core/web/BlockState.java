/*
 * Direction for NetworkMonitor.applyBlocking: add the uids to the blocked set or remove them.
 */
package com.opera.max.core.web;

public enum BlockState {
    BLOCKED,
    UNBLOCKED,
    ;
}
