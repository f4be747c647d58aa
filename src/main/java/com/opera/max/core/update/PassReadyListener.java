package com.opera.max.core.update;

/**
 * A listener notified once the Pass Manager is ready.
 */
public interface PassReadyListener {

	/**
	 * Called once the {@link PassManager} has finished loading its stored channel states. The loaded passes may be only a snapshot
	 * of earlier data that is updated later.
	 */
	void onReady();
}
