/*
 * Declares the Binder operations of the Pass service: storing and reading values for a package,
 * enabling and resetting its manager, checking for a key, and adding or removing listeners.
 */
package com.opera.max.sdk.pass;

import android.os.IInterface;

public interface IPassService extends IInterface {

	void putValue(String entity, String packageName, String key);

	void setEnabled(boolean enabled);

	boolean isEnabled();

	void resetManager();

	boolean hasKey(String packageName);

	String getValue(String packageName, String key, boolean saved);

	String readValue(String packageName, String key, boolean saved);

	void addListener(IPassListener listener);

	void removeListener(IPassListener listener);
}
