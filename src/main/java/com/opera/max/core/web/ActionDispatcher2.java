/*
 * Keeps a list of Completable callbacks, each wrapped in an ActionTask2 whose run calls onDone.
 * fireAll posts every task, remove cancels one and drops it, and dispatch cancels the matching
 * task but leaves it in the list. All list access holds the dispatcher's lock.
 */
package com.opera.max.core.web;

import java.util.ArrayList;
import java.util.List;

import com.opera.max.core.util.Callback;

final class ActionDispatcher2 implements Callback {
	private final List<ActionTask2> actions;

	ActionDispatcher2() {
		actions = new ArrayList<ActionTask2>();
	}

	@Override
	public final void dispatch(Object callback) {
		fire((Completable) callback);
	}

	public synchronized void add(Completable callback) {
		actions.add(new ActionTask2(callback));
	}

	public synchronized boolean remove(Completable callback) {
		for (int i = 0; i < actions.size(); ++i) {
			ActionTask2 action = actions.get(i);
			// Matches by identity, not equals, and removes only the first entry, so a callback
			// added twice stays in the list once.
			if (action.callback == callback) {
				action.cancel();
				actions.remove(i);
				return true;
			}
		}
		return false;
	}

	public synchronized void fireAll() {
		for (final ActionTask2 action : actions) {
			action.post();
		}
	}

	private synchronized void fire(Completable callback) {
		for (final ActionTask2 action : actions) {
			if (action.callback == callback) {
				action.cancel();
				break;
			}
		}
	}
}
