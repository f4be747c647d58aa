package com.opera.max.core.update;

/**
 * Listener for updaters to keep track when updaters have updated
 */
public interface UpdateListener {
	
	/**
	 * Intended to be called inside updaters to notify its listeners
	 */
	public void onUpdated(Pass app, long updateTimeInMilli);
}
