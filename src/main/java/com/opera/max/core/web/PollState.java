package com.opera.max.core.web;

/**
 * Polling lifecycle of ForegroundAppMonitor: stopped without listeners, started with a running
 * timer, paused while the screen is off.
 */
enum PollState {
    POLL_STOPPED,
    POLL_STARTED,
    POLL_PAUSED
}
