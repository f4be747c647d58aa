package com.opera.max.core.update;

import java.util.Collection;

/**
 * This is called with a live view of the manager's updaters after every rebuild, even when the set
 * is unchanged.
 */
public interface UpdatersListener {
    /**
     * Called when the set of updaters has changed
     * @param updaters A list of {@link Updater}
     */
    public void onUpdatersChanged(Collection<Updater> updaters);
}
