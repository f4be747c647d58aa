/*
 * A mutable byte count paired with a fixed uid.
 */
package com.opera.max.core.web;

public final class UidBytes {

	public final int uid;

	public long bytes;

	public UidBytes(int uid, long bytes) {
		this.uid = uid;
		this.bytes = bytes;
	}
}
