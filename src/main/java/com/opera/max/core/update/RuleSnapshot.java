/*
 * Holds one parse of the routing channel: rules, slots, the usage-data version they were built
 * against, and this process's chosen server route. The lists are stored as passed in.
 */
package com.opera.max.core.update;

import android.util.Pair;

import com.opera.max.core.util.HostPort;

import java.util.ArrayList;
import java.util.List;

final class RuleSnapshot {
    public final List<ProxyRule> rules;
    public final List<Slot> slots;
    public final long version;
    public final Pair<String, HostPort> serverRoute;

    public RuleSnapshot(List<ProxyRule> rules, List<Slot> slotList, long version, Pair<String, HostPort> serverRoute) {
        this.rules = rules;
        this.slots = slotList;
        this.version = version;
        this.serverRoute = serverRoute;
    }

    /**
     * Empty snapshot with no route, used before any channel data has been parsed.
     */
    public RuleSnapshot(long version) {
        this.rules = new ArrayList<ProxyRule>();
        this.slots = new ArrayList<Slot>();
        this.version = version;
        this.serverRoute = null;
    }
}
