/*
 * Keeps one Updater per selected pass, keyed by trade number, in step with StatusManager. Once
 * StatusManager is ready, and after each changed active-pass result, refreshUpdaters rebuilds the
 * map from each group's selected pass. It reuses existing updaters, stops the ones no longer
 * needed and tells each registered UpdatersListener. Data-usage results set the flag that new
 * updaters receive as their enabled state, and a successful result resumes the current ones. init
 * supplies the context that new updaters are created with.
 */
package com.opera.max.core.update;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class UpdateManager {
    private static UpdateManager instance = new UpdateManager();

    Context context;
    /**
     * The last data-usage success flag; it stays false until the first data-usage result arrives.
     */
    boolean available;
    final List<UpdatersListener> listeners = new ArrayList<UpdatersListener>();
    HashMap<String, Updater> updaters = new HashMap<String, Updater>();

    // Listen to active pass to set the correct updater to listen
    private StateListener stateListener = new StateListenerAdapter() {

        @Override
        public void onActiveChanged(UpdateResult result) {
            if (result.isChanged()) {
                refreshUpdaters();
            }
        }

        @Override
        public void onDataUsageChanged(UpdateResult result) {
            available = result.isSuccess();
            for (Updater updater: updaters.values()) {
                if (result.isSuccess()) {
                    updater.resume();
                }
            }
        }
    };

    private void refreshUpdaters() {
        HashMap<String, Updater> newUpdaters = new HashMap<String, Updater>();

        // Iterates over a copy of StatusManager's group list.
        List<PassGroup> groups = new ArrayList<PassGroup>(StatusManager.getInstance().getGroups());
        for (PassGroup group : groups) {
            Pass pass = group.selected;
            // When two groups select passes with the same trade number, only the first one gets an
            // updater.
            if (pass != null && !newUpdaters.containsKey(pass.tradeNo)) {
                Updater updater;
                if (updaters.containsKey(pass.tradeNo)) {
                    // Taking a reused updater out of the old map keeps it out of the stop loop
                    // below.
                    updater = updaters.remove(pass.tradeNo);
                } else {
                    // A duration of zero or less gets a CouponRefresher; a positive duration gets
                    // a PeriodicUpdateTask.
                    if (pass.duration <= 0) {
                        updater = new CouponRefresher(context, pass);
                    } else {
                        updater = new PeriodicUpdateTask(context, pass);
                    }
                    // Only newly created updaters receive the flag here; reused ones keep their
                    // current state.
                    updater.setEnabled(available);
                }
                newUpdaters.put(pass.tradeNo, updater);
            }
        }

        for (Updater oldUpdater : updaters.values()) {
            oldUpdater.stop();
        }

        updaters.clear();
        updaters = newUpdaters;

        for (UpdatersListener listener : listeners) {
            listener.onUpdatersChanged(updaters.values());
        }
    }

    public static UpdateManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;

        StatusManager.getInstance().addReadyCallback(new ReadyCallback2() {
            @Override
            public void onReady() {
                refreshUpdaters();
            }
        });

		StatusManager.getInstance().addListener(stateListener);
    }

    public void addListener(UpdatersListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UpdatersListener listener) {
        listeners.remove(listener);
    }

    /**
     * Gets all updaters handled by this manager
     */
    public Collection<Updater> getUpdaters() {
        // Returns a view of the current map. refreshUpdaters clears the old map, so a view taken
        // before a refresh becomes empty.
        return updaters.values();
    }

    /**
     * Finds the updater associated to the passed in pass
     * @return the found updater associated to the pass; null if not found
     */
    public Updater getUpdater(Pass pass) {
        return updaters.get(pass.tradeNo);
    }

    public long getTimestamp(Pass pass) {
        Updater updater = getUpdater(pass);
        // With no updater, falls back to the data cap when it is positive and otherwise to the
        // duration; for example, dataCap 0 and duration 3600 give 3600.
        return updater != null ? updater.getLastUpdateTime() : 
            pass.dataCap > 0 ? pass.dataCap : pass.duration;
    }
}
