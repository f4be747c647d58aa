/*
 * HandlerTask tied to one listener object, which the registries compare by identity to cancel or
 * remove it.
 */
package com.opera.max.core.util;

import android.os.Looper;

public abstract class ListenerTask<L> extends HandlerTask {
	public final L listener;

	public ListenerTask(L listener) {
		super();
		this.listener = listener;
	}

	public ListenerTask(L listener, Looper looper) {
		super(looper);
		this.listener = listener;
	}
}
