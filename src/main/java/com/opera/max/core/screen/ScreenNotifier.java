/*
 * HandlerTask pairing a listener with its ScreenSource; when run, it hands the listener the
 * source's current state.
 */
package com.opera.max.core.screen;

import com.opera.max.core.util.HandlerTask;

final class ScreenNotifier extends HandlerTask {

	final ScreenSource source;
	final ScreenListener listener;

	public ScreenNotifier(ScreenSource source, ScreenListener listener) {
		this.source = source;
		this.listener = listener;
	}

	@Override
	protected final void run() {
		listener.onScreenStateChanged(source.state);
	}
}
