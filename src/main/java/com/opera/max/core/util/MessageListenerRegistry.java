/*
 * Registry of MessageListenerTask objects guarded by the instance lock. addTask skips a task
 * already present by equals. removeListener cancels and drops the first task whose listener is
 * identical. dispatch only clears that task's queued messages. broadcast queues one message per
 * task, handled later on each task's own looper rather than on the caller's thread.
 */
package com.opera.max.core.util;

import java.util.ArrayList;
import java.util.List;

public class MessageListenerRegistry<L, ARG, A extends MessageListenerTask<L>> implements Callback<L> {
	private final List<A> tasks = new ArrayList<A>();

	public final synchronized void addTask(A task) {
		if (!this.tasks.contains(task)) {
			this.tasks.add(task);
		}
	}

	public final synchronized boolean removeListener(L listener) {
		int i = 0;
		while (true) {
			if (i >= this.tasks.size()) {
				return false;
			}
			MessageListenerTask task = this.tasks.get(i);
			if (task.listener == listener) {
				task.cancelMessages();
				this.tasks.remove(i);
				return true;
			}
			i++;
		}
	}

	public final synchronized void broadcast(ARG arg, int arg2) {
		for (A task : this.tasks) {
			// obtainMessage(0, arg2, 0, arg) sets what to 0, arg1 to the int and obj to the value,
			// which are the fields MessageHandlerBase forwards.
			task.handler.sendMessage(task.handler.obtainMessage(0, arg2, 0, arg));
		}
	}
	
	@Override
	public final synchronized void dispatch(L listener) {
		for (A task : this.tasks) {
			if (task.listener == listener) {
				task.cancelMessages();
				return;
			}
		}
	}
}
