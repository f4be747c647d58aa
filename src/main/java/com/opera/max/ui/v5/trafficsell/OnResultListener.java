package com.opera.max.ui.v5.trafficsell;

/**
 * Interface that listen request result
 */
public interface OnResultListener {

	/**
	 * Receives a request's outcome as an int code.
	 */
	public abstract void onResult(int resultCode);
}
