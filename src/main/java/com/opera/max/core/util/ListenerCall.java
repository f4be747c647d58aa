/*
 * Task whose run passes the stored argument to the stored callback's dispatch; given a registry
 * and a listener, running it cancels that listener's pending task.
 */
package com.opera.max.core.util;

public final class ListenerCall<L> implements Task {
	private final L argument;
	private final Callback<L> callback;
	
	public ListenerCall(Callback<L> callback, L argument) {
		this.callback = callback;
		this.argument = argument;
	}

	@Override
	public final void run() {
		this.callback.dispatch(this.argument);
	}
}
