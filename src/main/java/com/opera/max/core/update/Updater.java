/*
 * Base for per-pass updaters that report update times to weakly held listeners and are active only
 * while someone listens. Adding the first listener calls setActive(true). Losing the last one, by
 * removal or by garbage collection noticed during notification, calls setActive(false). Subclasses
 * supply the timing and lifecycle methods that UpdateManager calls.
 */
package com.opera.max.core.update;

import android.content.Context;

import com.opera.max.core.ping.PingInfoCollector;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Updater {
	
	protected Context context;
	public Pass app;
	
	/**
	 * Weak references let listeners be garbage collected without unregistering; cleared entries
	 * are pruned whenever listeners are notified or removed.
	 */
	private List<WeakReference<UpdateListener>> listeners;
	
	public Updater(Context context, Pass app) {
		this.context = context;
		this.app = app;
		listeners = new ArrayList<WeakReference<UpdateListener>>();
	}
	
	protected final void notifyListeners(long updateTimeMillis) {
		for (Iterator<WeakReference<UpdateListener>> iterator = listeners.iterator(); iterator.hasNext();) {
			UpdateListener listener = iterator.next().get();
			if (listener == null) {
				iterator.remove();
			} else {
				listener.onUpdated(app, updateTimeMillis);
			}
		}
		
		if (!hasListeners()) {
			setActive(false);
		}
		
		// Marked after every notification, whether or not any listeners remain.
		PingInfoCollector.getInstance().markUsePassTraffic();
	}
	
	public final void addListener(UpdateListener listener) {
		WeakReference<UpdateListener> weakListener = new WeakReference<UpdateListener>(listener);
		listeners.add(weakListener);

		// Activates only when this is the first entry in the list.
		if (listeners.size() == 1) {
			setActive(true);
		}

		// The new listener gets the current last update time right away, without waiting for the
		// next notification.
		listener.onUpdated(app, getLastUpdateTime());
	}

	public final void removeListener(UpdateListener listener) {
		for (Iterator<WeakReference<UpdateListener>> iterator = listeners.iterator(); iterator.hasNext();) {
			UpdateListener storedListener = iterator.next().get();

			// Removes entries by identity and also drops any cleared references.
			if (storedListener == null || storedListener == listener) {
				iterator.remove();
			}
		}
		
		if (listeners.isEmpty()) {
			setActive(false);
		}
	}
	
	protected final boolean hasListeners() {
		return !listeners.isEmpty();
	}
	
	public abstract long getLastUpdateTime();

	protected abstract void setActive(boolean active);
	
	protected abstract void stop();
	
	protected abstract void setEnabled(boolean active);
	
	protected abstract void resume();
}
