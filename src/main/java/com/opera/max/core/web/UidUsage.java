/*
 * A DataUsage tagged with the uid it belongs to.
 */
package com.opera.max.core.web;

public class UidUsage extends DataUsage {

	protected int uid;

	public UidUsage(int uid, long received, long quota, long sent) {
		super(received, quota, sent);
		this.uid = uid;
	}

	public final int getUid() {
		return this.uid;
	}
}
