/*
 * Holds one ScreenState and a ScreenListenerList bound to this source. Subclasses call setState,
 * which notifies listeners only when the new state differs.
 */
package com.opera.max.core.screen;

/**
 * Holds the screen state and tells its listeners when it changes.
 */
public abstract class ScreenSource {
	/**
	 * Package-private, so code in this package can change it without any listener hearing.
	 */
	ScreenState state;
	private final ScreenListenerList listeners = new ScreenListenerList(this);

	protected ScreenSource(ScreenState state) {
		this.state = state;
	}

	public final ScreenState getState() {
		return state;
	}

	public final void addListener(ScreenListener listener) {
		listeners.addListener(listener);
	}

	public final boolean removeListener(ScreenListener listener) {
		return listeners.removeListener(listener);
	}

	protected final void setState(ScreenState newState) {
		if (state != newState) {
			state = newState;
			listeners.notifyListeners();
		}
	}
}
