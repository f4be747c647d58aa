/*
 * Single shared PackageSetStore storing each rule as one name, e.g. setRule("a", "b", true) stores
 * "a:b", after which isAllowed("a", "b") is true while isAllowed("b", "a") stays false.
 */
package com.opera.max.core.web;

/**
 * Rules that let an app's traffic count for another app, kept as "app:trafficApp".
 */
public final class TrafficRuleStore extends PackageSetStore {
    private static TrafficRuleStore instance;

    private TrafficRuleStore() {
        super("com.opera.max.traffic_rules");
    }

    public static synchronized TrafficRuleStore getInstance() {
        if (instance == null) {
            instance = new TrafficRuleStore();
        }
        return instance;
    }

    public final void setRule(String app, String trafficApp, boolean allowed) {
        put(app + ":" + trafficApp, allowed);
    }

    public final boolean isAllowed(String app, String trafficApp) {
        return contains(app + ":" + trafficApp);
    }
}
