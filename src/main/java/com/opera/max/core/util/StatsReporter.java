package com.opera.max.core.util;

import com.opera.max.core.analytics.StatAgentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports named statistics through the app's analytics agents.
 */
public final class StatsReporter {
    private static final StatsReporter instance = new StatsReporter();

    public static StatsReporter getInstance() {
        return instance;
    }

    public void trackEvent(String eventId, Map<String, String> params) {
        StatAgentManager.getInstance().trackEventWithParams(eventId, params);
    }

    /** A map is sent as the event's parameters; any other value as its "value" parameter. */
    @SuppressWarnings("unchecked")
    public void report(String eventId, Object value) {
        Map<String, String> params;
        if (value instanceof Map) {
            params = new HashMap<String, String>((Map<String, String>) value);
        } else {
            params = new HashMap<String, String>();
            params.put("value", String.valueOf(value));
        }
        trackEvent(eventId, params);
    }
}
