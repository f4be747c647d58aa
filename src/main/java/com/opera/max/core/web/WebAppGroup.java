/*
 * Groups the cache sessions of one uid that share a group key, and derives the group's label,
 * description, package name, VPN mode and stopped state from them. A group is built from a first
 * session or parsed from its "uid;groupKey" string, which toKey produces; a parsed group starts
 * with no sessions. Sessions sit in a SparseArray keyed by session id, so every scan runs in
 * ascending id order and the first match wins.
 */
package com.opera.max.core.web;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public final class WebAppGroup {
    /**
     * The assertion checks below follow CacheConstants' assertion status and run only when it is
     * enabled.
     */
    private static final boolean assertionsOff = !CacheConstants.class.desiredAssertionStatus();
    private final SparseArray<CacheEntry> sessions = new SparseArray<>();
    private final int uid;
    private final String key;

    public WebAppGroup(int uid, CacheEntry session) {
        if (!assertionsOff && session == null) {
            throw new AssertionError();
        }
        if (!assertionsOff && session.getGroupKey() == null) {
            throw new AssertionError();
        }

        this.uid = uid;
        this.key = session.getGroupKey();
        // The first session fixes the group key.
        this.sessions.append(session.getId(), session);
    }

    public WebAppGroup(String key) {
        if (key == null) {
            throw new IllegalArgumentException();
        }

        // The first ';' splits the uid from the key: "10123;com.example" gives uid 10123 and key
        // com.example. A leading or trailing ';' or a non-numeric uid throws
        // IllegalArgumentException. Any later ';' stays in the key.
        int sepPos = key.indexOf(';');
        if (sepPos <= 0 || sepPos == (key.length() - 1)) {
            throw new IllegalArgumentException();
        }

        this.key = key.substring(sepPos + 1);

        try {
            this.uid = Integer.parseInt(key.substring(0, sepPos));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Inverse of the string constructor.
     */
    public final String toKey() {
        return String.valueOf(uid) + ";" + key;
    }

    public final int getUid() {
        return uid;
    }

    public final String getKey() {
        return key;
    }

    public final String getLabel() {
        if (sessions.size() == 0) {
            return "";
        }

        // Returns the first non-empty label in id order, or "" when no session has one.
        for (int j = 0; j < sessions.size(); ++j) {
            CacheEntry session = sessions.valueAt(j);
            if (!TextUtils.isEmpty(session.getLabel())) {
                return session.getLabel();
            }
        }

        return "";
    }

    public final String getDescription() {
        if (sessions.size() == 0) {
            return "";
        }

        for (int j = 0; j < sessions.size(); ++j) {
            CacheEntry session = sessions.valueAt(j);
            if (!TextUtils.isEmpty(session.getDescription())) {
                return session.getDescription();
            }
        }

        return "";
    }

    public final String getPackageName() {

        if (sessions.size() == 0) {
            // With no sessions, the group key is returned as the package name.
            return key;
        }

        // Preferred sessions win; non-preferred ones are consulted only when no preferred session
        // has a package name.
        for (int j = 0; j < sessions.size(); ++j) {
            CacheEntry session = sessions.valueAt(j);
            if (session.isPreferred() && session.getPackageName() != null) {
                return session.getPackageName();
            }
        }

        for (int j = 0; j < sessions.size(); ++j) {
            CacheEntry session = sessions.valueAt(j);
            if (!session.isPreferred() && session.getPackageName() != null) {
                return session.getPackageName();
            }
        }

        return key;
    }

    public final int getVpnMode() {

        int mode = 0;

        // A mode of 0 is skipped; the first session with a non-zero mode decides, else 0.
        for (int j = 0; j < sessions.size(); ++j) {
            int submode = sessions.valueAt(j).getVpnMode();
            if (submode != 0) {
                mode = submode;
                break;
            }
        }

        return mode;
    }

    public final boolean allSessionsStopped() {

        for (int j = 0; j < sessions.size(); ++j) {
            if (!sessions.valueAt(j).isStopped()) {
                return false;
            }
        }

        // An empty group is not reported as stopped.
        return sessions.size() == 0 ? false : true;
    }

    public final List<CacheEntry> getSessions() {
        // Returns a new list, so changing it does not change the group.
        List<CacheEntry> sessions = new ArrayList<>();
        for (int j = 0; j < this.sessions.size(); ++j) {
            sessions.add(this.sessions.valueAt(j));
        }
        return sessions;
    }

    public final void addSession(CacheEntry session) {
        if (!assertionsOff && sessions.get(session.getId()) != null) {
            throw new AssertionError();
        }
        if (!assertionsOff && session.getGroupKey() == null) {
            throw new AssertionError();
        }
        // Only sessions with this group's key and an unused id belong here. With assertions off,
        // put replaces any session with the same id.
        if (!assertionsOff && !session.getGroupKey().equals(key)) {
            throw new AssertionError();
        }

        this.sessions.put(session.getId(), session);
    }

    public final void removeSession(CacheEntry session) {
        // Removing an id that is absent does nothing.
        sessions.remove(session.getId());
    }
}
