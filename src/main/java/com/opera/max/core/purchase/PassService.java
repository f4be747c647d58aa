/*
 * Slot-indexed pass operations: ids, names, enabling, allow and enabled checks, per-slot json and
 * usage, plus a query listener, reset and release.
 */
package com.opera.max.core.purchase;

public interface PassService {
	void setPassListener(QueryCallback listener);
	void setPassId(int slot, String passId);
	String getPassId(int slot);
	void setPassName(int slot, String passName);
	String getPassName(int slot);
	boolean setPassEnabled(int slot, String inquiryCode);
	boolean isPassAllowed(int slot, String province);
	boolean isPassEnabled(int slot, String brand);
	String getPassJson(int slot);
	int getPassUsage(int slot, int type);
	void reset();
	void release();
}
