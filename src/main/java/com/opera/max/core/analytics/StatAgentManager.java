/*
 * A process-wide singleton StatAgent that passes each call on to the agents added through
 * addAgent, so callers report once and every registered analytics service receives it. Agents sit
 * in a copy-on-write list: an agent added while a call is looping misses that call and sees only
 * later ones. With no agents added, every call does nothing.
 */
package com.opera.max.core.analytics;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every event and session call on to each added agent, in the order they were added.
 */
public final class StatAgentManager implements StatAgent {
    private static final StatAgentManager instance = new StatAgentManager();

    /**
     * Duplicates are not filtered, so an agent added twice gets every call twice; an exception
     * from one agent stops delivery to the agents after it.
     */
    private final List<StatAgent> agents = new CopyOnWriteArrayList<StatAgent>();

    public static StatAgentManager getInstance() {
        return instance;
    }

    public void addAgent(StatAgent agent) {
        agents.add(agent);
    }

    @Override
    public void init(Context context) {
        for (StatAgent agent : agents) {
            agent.init(context);
        }
    }

    @Override
    public void onResume(Context context) {
        for (StatAgent agent : agents) {
            agent.onResume(context);
        }
    }

    @Override
    public void onPause(Context context) {
        for (StatAgent agent : agents) {
            agent.onPause(context);
        }
    }

    @Override
    public void trackEventWithParams(String eventId, Map<String, String> params) {
        for (StatAgent agent : agents) {
            agent.trackEventWithParams(eventId, params);
        }
    }

    @Override
    public void trackEvent(String eventId) {
        for (StatAgent agent : agents) {
            agent.trackEvent(eventId);
        }
    }

    public void reportEvent(String eventId) {
        // Another name for trackEvent, with no behaviour of its own.
        trackEvent(eventId);
    }

    @Override
    public void startSession(Context context) {
        for (StatAgent agent : agents) {
            agent.startSession(context);
        }
    }

    @Override
    public void endSession(Context context) {
        for (StatAgent agent : agents) {
            agent.endSession(context);
        }
    }
}
