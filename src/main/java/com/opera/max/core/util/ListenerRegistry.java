/*
 * Keeps ListenerTask objects in insertion order, and each method holds the instance lock. postAll
 * posts every task. removeListener cancels and drops the first task whose listener is the same
 * object, returning false if there is none. dispatch cancels that task's pending run but leaves it
 * registered. addListenerTask does not check for duplicates, so removing a task added twice takes
 * two removeListener calls.
 */
package com.opera.max.core.util;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry<L, A extends ListenerTask<L>> implements Callback<L> {
	private final List<A> listeners = new ArrayList<A>();
	
	public synchronized void addListenerTask(A task) {
		this.listeners.add(task);
	}
	
	public final synchronized boolean removeListener(L listener) {
		int i = 0;
		while (true) {
			if (i >= this.listeners.size()) {
				return false;
			}
			ListenerTask task = this.listeners.get(i);
			if (task.listener == listener) {
				task.cancel();
				this.listeners.remove(i);
				return true;
			}
			i++;
		}
	}
	
	public final synchronized void postAll() {
		for (A task : this.listeners) {
			task.post();
		}
	}
	
	@Override
	public final synchronized void dispatch(L listener) {
		for (A task : this.listeners) {
			if (task.listener == listener) {
				task.cancel();
				return;
			}
		}
	}
}
