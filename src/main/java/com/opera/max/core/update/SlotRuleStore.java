/*
 * Channel that holds the current routing rules and slots as one RuleSnapshot. parse turns channel
 * JSON into a snapshot, adds a slot for every rule slot id that is not listed, and picks this
 * process's server route through chooseSlot; process then installs the snapshot.
 * updateNetworkConfig swaps in a new snapshot when the usage-data version moves on. packSnapshot
 * turns the slots and usable rules into one ";"-separated string.
 */
package com.opera.max.core.update;

import android.os.Process;
import android.util.JsonReader;
import android.util.Pair;

import com.opera.max.core.util.HostPort;
import com.opera.max.core.util.StringUtils;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.NetworkState2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SlotRuleStore extends Channel {
    /**
     * "," and ";" are the separators used by Slot packing and packSnapshot.
     */
    public static boolean containsDivider(String value) {
        return value != null
                && (value.indexOf(",") >= 0 || value.indexOf(";") >= 0);
    }

    public static boolean anyContainsDivider(String... values) {
        if (values != null) {
            for (String s : values) {
                if (containsDivider(s))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the earliest divider, or -1; for example "a;b,c" gives 1.
     */
    public static int indexOfDivider(String s) {
        if (s == null)
            return -1;
        int index = s.indexOf(",");
        int index2 = s.indexOf(";");
        if (index2 < 0 || (index >= 0 && index < index2))
            return index;
        else
            return index2;
    }

    private final ApplicationManager applicationManager = ApplicationManager.getInstance();
    /**
     * Volatile so that snapshots installed by process or updateNetworkConfig are seen by readers
     * on other threads.
     */
    private volatile RuleSnapshot snapshot;

    public SlotRuleStore(String name) {
        super(name);

        // Starts empty, stamped with the current usage-data version.
        snapshot = new RuleSnapshot(applicationManager.getUsageData().getVersion());
    }

    /**
     * Changes the current snapshot's slots in place rather than building a new snapshot.
     */
    public final void reloadSlotServers() {
        if (snapshot != null && snapshot.slots != null) {
            for (Slot slot : snapshot.slots) {
                slot.refreshFromVpn();
            }
        }
    }

    /**
     * Returns the snapshot's own list, not a copy.
     */
    public final List<Slot> getSlots() {
        return snapshot != null ? snapshot.slots : null;
    }

    public final String packSnapshot() {
        // Read once so that both loops see the same snapshot even if it is replaced during the
        // call.
        RuleSnapshot current = snapshot;
        boolean hasValidRules = false;
        for (ProxyRule rule : current.rules) {
            if (rule.isUsable()) {
                hasValidRules = true;
                break;
            }
        }

        // Without a usable rule nothing is packed, not even the slots.
        if (!hasValidRules)
            return "";

        StringBuilder sb = new StringBuilder();
        for (Slot slot : current.slots) {
            sb.append(slot.getPackedValue()).append(";");
        }
        // The extra ";" ends the slot section: two slots and one usable rule R give
        // "<slot1>;<slot2>;;R;".
        sb.append(";");
        for (ProxyRule rule : current.rules) {
            if (rule.isUsable()) {
                sb.append(rule.rule).append(";");
            }
        }
        return sb.toString();
    }

    /**
     * Returns an address only for the host that chooseSlot matched at parse time.
     */
    public final HostPort getServer(String domain) {
        Pair<String, HostPort> route = snapshot.serverRoute;
        if (route != null && StringUtils.equalsNullSafe(domain, route.first))
            return route.second;
        return null;
    }

    /**
     * Picks the highest-scoring usable rule that applies to this process and the given server, and
     * returns that host with its slot's address. Any failure, such as an unparsable server, ends
     * in null.
     */
    private static Pair<String, HostPort> chooseSlot(List<ProxyRule> rules, List<Slot> slots,
            String server) {
        try {
            String host = HostPort.parse(server).authority;
            // The rule text must start with the host or an empty field, then ",,,", then this
            // process's uid or nothing, ",", the literal "h" or nothing, ",,", then anything.
            Pattern pattern = Pattern.compile(String.format(
                    "^(%s)?,,,(%s)?,(%s)?,,.*",
                    Pattern.quote(host),
                    Integer.toString(Process.myUid()),
                    "h"));
            Slot slot = null;
            // A score must be above 1 to count, so a match on the third field alone never wins; on
            // equal scores the earlier rule stays. Host and uid together score 6.
            int lastScore = 1;
            ProxyRule lastRule = null;
            for (ProxyRule rule : rules)
                if (rule.isUsable()) {
                    Matcher m = pattern.matcher(rule.rule);
                    if (m.matches()) {
                        // A uid match outweighs a host match, which outweighs the third field
                        int score = 0;
                        if (m.group(1) != null)
                            score += 2;
                        if (m.group(2) != null)
                            score += 4;
                        if (m.group(3) != null)
                            score += 1;
                        if (score > lastScore) {
                            lastRule = rule;
                            lastScore = score;
                        }
                    }
                }

            // The winning rule's slot must name a listed slot; otherwise no route is returned.
            if (lastRule != null && lastRule.slot != null) {
                for (Slot candidate : slots) {
                    if (lastRule.slot.equals(candidate.slotId)) {
                        slot = candidate;
                        break;
                    }
                }
            }

            if (slot != null) {
                return Pair.create(host, slot.getServerAddress());
            }

        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Runs only when the usage-data version has changed; listeners are notified only if a usable
     * rule's uid changed and reload is true.
     */
    public final void updateNetworkConfig(boolean reload) {
        if (snapshot == null)
            return;

        NetworkState2 state = applicationManager.getUsageData();
        if (snapshot.version != state.getVersion()) {
            boolean dirty = false;
            for (ProxyRule rule : snapshot.rules) {
                // The right side is always evaluated, so refreshUid runs for every rule.
                dirty |= rule.refreshUid(state) && rule.isUsable();
            }
            // Replaced even when nothing is dirty, so the same version change is not handled
            // again.
            snapshot = new RuleSnapshot(snapshot.rules, snapshot.slots, state.getVersion(),
                    snapshot.serverRoute);
            if (dirty && reload) {
                listeners.postAll();
            }
        }
    }

    /**
     * Returns null on any read error or duplicate slot id, and process then receives null.
     */
    @Override
    protected final Object parse(JsonReader jp, String defaultRoute) {
        NetworkState2 state = applicationManager.getUsageData();

        List<ProxyRule> rules = null;
        List<Slot> slots = null;

        try {
            jp.beginObject();
            while (jp.hasNext()) {
                String key = jp.nextName();
                if (key.equals("rules")) {
                    rules = new ArrayList<ProxyRule>();
                    jp.beginArray();
                    while (jp.hasNext()) {
                        rules.add(new ProxyRule(jp, state));
                    }
                    jp.endArray();
                } else if (key.equals("slots")) {
                    slots = parseSlots(jp, defaultRoute);
                } else {
                    jp.skipValue();
                }
            }
            jp.endObject();
        } catch (Throwable e) {
            return null;
        }

        if (rules == null) {
            rules = new ArrayList<ProxyRule>();
        }
        if (slots == null) {
            slots = new ArrayList<Slot>();
        }

        Set<String> slotIds = new HashSet<String>();
        for (Slot slot : slots) {
            if (!slotIds.add(slot.slotId)) {
                return null;
            }
        }

        // Any rule slot id not listed gets a slot: "254" becomes the default slot, and other ids
        // are derived from defaultRoute.
        int referenceEnd = HostPort.findHostEnd(defaultRoute);
        for (ProxyRule rule : rules) {
            if (!slotIds.contains(rule.slot)) {
                if (rule.slot.equals("254")) {
                    slots.add(Slot.createDefault());
                } else {
                    slots.add(Slot.create(rule.slot, defaultRoute, referenceEnd));
                }
                slotIds.add(rule.slot);
            }
        }

        // The version is taken when parsing starts, so a later change is picked up by
        // updateNetworkConfig.
        return new RuleSnapshot(rules, slots, state.getVersion(), chooseSlot(rules, slots, defaultRoute));
    }

    @Override
    protected final Object process(Object newSnapshot) {
        if (newSnapshot != null && newSnapshot instanceof RuleSnapshot) {
            this.snapshot = (RuleSnapshot)newSnapshot;
        } else {
            assert false;
        }
        return null;
    }

    private static List<Slot> parseSlots(JsonReader jp, String defaultValue) throws IOException {
        List<Slot> slots = new ArrayList<Slot>();
        // Computed once and shared by every slot read from this array.
        int referenceEnd = HostPort.findHostEnd(defaultValue);

        jp.beginArray();
        while (jp.hasNext()) {
            slots.add(new Slot(jp, defaultValue, referenceEnd));
        }
        jp.endArray();
        return slots;
    }
}
