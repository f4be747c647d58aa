package com.opera.max.core.purchase;

/**
 * Pass accessors where every getter and setter is keyed by an int slot.
 */
public interface PassService {
	void setPassListener(QueryCallback listener);
	void setPassId(int slot, String passId);
	String getPassId(int slot);
	void setPassName(int slot, String passName);
	String getPassName(int slot);
	boolean setPassEnabled(int slot, String passName);
	boolean isPassAllowed(int slot, String packageName);
	boolean isPassEnabled(int slot, String packageName);
	String getPassJson(int slot);
	int getPassUsage(int slot, int selection);
	void reset();
	void release();
}
