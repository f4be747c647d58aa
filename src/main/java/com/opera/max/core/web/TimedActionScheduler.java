/*
 * Keeps TimedAction entries matched by callback identity and token, always under the scheduler's
 * lock. cancel drops one matching pair, cancelByToken posts and drops every action with a given
 * token, and getTokenFor looks up a callback's token.
 */
package com.opera.max.core.web;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class TimedActionScheduler {
	private final List<TimedAction> actions;

	TimedActionScheduler() {
		actions = new ArrayList<TimedAction>();
	}

	/**
	 * Entries are not deduplicated, so the same callback and token may be added twice.
	 */
	public synchronized void schedule(long token, TimedCallback callback) {
		actions.add(new TimedAction(token, callback));
	}

	public synchronized boolean cancel(TimedCallback callback, long token) {
		for (Iterator<TimedAction> iterator = actions.iterator(); iterator.hasNext();) {
			TimedAction action = iterator.next();
			if (action.callback == callback && action.token == token) {
				action.cancel();
				iterator.remove();
				return true;
			}
		}
		return false;
	}

	/**
	 * Each action with this token is posted, not cancelled, and then removed from the list through
	 * the iterator.
	 */
	public synchronized void cancelByToken(long token) {
		for (Iterator<TimedAction> iterator = actions.iterator(); iterator.hasNext();) {
			TimedAction action = iterator.next();
			if (action.token == token) {
				action.post();
				iterator.remove();
			}
		}
	}

	public synchronized long getTokenFor(TimedCallback callback) {
		for (int i = 0; i < actions.size(); ++i) {
			TimedAction action = actions.get(i);
			if (action.callback == callback) {
				return action.token;
			}
		}
		// Returns -1 when no action holds this callback; if there are duplicates, the earliest
		// added wins.
		return -1;
	}
}
