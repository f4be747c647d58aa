package com.opera.max.core.analytics;

import android.content.Context;

import java.util.Map;

/**
 * An analytics service that gets the app's events and sessions.
 */
public interface StatAgent {
    void init(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void trackEventWithParams(String eventId, Map<String, String> params);

    void trackEvent(String eventId);

    void startSession(Context context);

    void endSession(Context context);
}
