/*
 * Holds one ScreenNotifier per listener for an owning ScreenSource, with every method synchronized
 * on the list.
 */
package com.opera.max.core.screen;

import java.util.ArrayList;
import java.util.List;

final class ScreenListenerList {
	
	final ScreenSource owner;
	private final List<ScreenNotifier> notifiers;
	
	ScreenListenerList(ScreenSource owner) {
		this.owner = owner;
		this.notifiers = new ArrayList<ScreenNotifier>();
	}

	/**
	 * Listeners are matched by identity, and adding one already present does nothing.
	 */
	public final synchronized void addListener(ScreenListener listener) {
		for (int i = 0; i < notifiers.size(); i++) {
			if (notifiers.get(i).listener == listener)
				return;
		}
		notifiers.add(new ScreenNotifier(owner, listener));
	}

	public final synchronized boolean removeListener(ScreenListener listener) {
		for (int i = 0; i < notifiers.size(); i++) {
			ScreenNotifier v = notifiers.get(i);
			if (v.listener == listener) {
				v.cancel();
				notifiers.remove(i);
				return true;
			}
		}
		return false;
	}

	public final synchronized void notifyListeners() {
		for (ScreenNotifier v : notifiers) {
			// Each notifier reads the owner's state when it runs, not when posted.
			v.post();
		}
	}
}
