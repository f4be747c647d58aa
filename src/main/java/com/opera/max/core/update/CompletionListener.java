package com.opera.max.core.update;

/**
 * ActivatePassTask calls this after both successful and failed attempts.
 */
public interface CompletionListener {
	
	/**
	 * Callback listener for completion of an async operation
	 */
	public void onComplete();
	
}
