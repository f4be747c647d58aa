/*
 * Base for the ways a pass is activated. All subclasses share one static ActivationManager, which
 * holds per-pass entries, the last result status and failure tracking. addEntry registers a pass
 * and asks the subclass to start activation, removing the entry again if the subclass refuses.
 * Subclasses report back through complete and setState.
 */
package com.opera.max.core.update;

import android.text.TextUtils;

public abstract class PassActivation {
    static final ActivationManager manager = new ActivationManager();
    public final ActivationSource source;

    protected PassActivation(ActivationSource source) {
        this.source = source;
    }

    /**
     * Returns whether activation was started for the given id.
     */
    protected abstract boolean requestActivation(String str);

    public static boolean isCompleted(String passId) {
        return manager.hasEntry(passId);
    }

    public static boolean isPending(String passId) {
        return manager.isPending(passId);
    }

    public static void reset() {
        manager.clearEntries();
    }

    static void update(PassManager passManager) {
        manager.onAppListUpdated(passManager);
    }

    static void refresh(PassManager passManager) {
        manager.pruneCachedApps(passManager);
    }

    /** An activation went through: failures are forgotten. */
    public static void notifyActivated() {
        manager.setStatus(ResultStatus.OK);
        manager.reset();
    }

    public static void refresh() {
        manager.activate();
    }

    /**
     * An empty id still triggers requestActivation but is never registered, and it returns true
     * whatever the request returns. A duplicate id returns false without a new request. Otherwise
     * the entry is added before the request so a quick complete can find it, and it is removed if
     * the request returns false.
     */
    public final boolean addEntry(String passId, PassCallback callback) {
        if (TextUtils.isEmpty(passId)) {
            requestActivation(passId);
            return true;
        } else if (manager.hasEntry(passId)) {
            return false;
        } else {
            manager.addEntry(passId, callback);
            if (requestActivation(passId)) {
                return true;
            }
            manager.removeEntry(passId);
            return false;
        }
    }

    /**
     * The status is recorded first. On an update whose result is OK but whose pass is not yet
     * among the active passes, only the message is stored and the entry stays open; otherwise the
     * entry is completed. A success resets failure tracking, and a failure records one more.
     */
    protected static void complete(String passId, ActivationResult result, boolean updated) {
        manager.setStatus(result.status);
        if (updated) {
            if (result.status.isOk() && !PassManager.getInstance().getActivePassesChannel().getPassesById().containsKey(passId)) {
                manager.setEntryMessage(passId, result.message);
            } else {
                manager.completeEntry(passId, result);
            }
            PassManager.getInstance().updateActivePasses();
        } else {
            manager.completeEntry(passId, result);
        }
        if (result.status.isOk()) {
            manager.reset();
        } else {
            manager.recordFailure();
        }
    }

    protected static void setState(String passId, ActivationState state) {
        manager.setEntryState(passId, state);
    }
}
