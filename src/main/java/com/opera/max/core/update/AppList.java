/*
 * Holds the passes for one AppSummary source in insertion order, with index access and lookup by
 * passId.
 */
package com.opera.max.core.update;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AppList {
	public AppSummary source;
	List<Pass> apps;

	/**
	 * Returns the first pass that StatusManager says can be bought again and needs a refresh. If
	 * no pass qualifies, it falls back to the first pass, so an empty list throws
	 * IndexOutOfBoundsException.
	 */
	public Pass getFirstAvailable() {
		for(Pass pass : apps) {
			if(StatusManager.getInstance().canPurchaseMore(pass) && StatusManager.getInstance().needsRefresh(pass)) {
				return pass;
			}
		}
		return apps.get(0);
	}

	public int getCount() { return apps.size(); }
	public Pass getAt(int index) { return apps.get(index); }

	public AppList(AppSummary src) {
		this.source = src;
		this.apps = new ArrayList<Pass>();
	}

	/**
	 * With duplicate ids the first match wins. It returns null when no id matches.
	 */
	public Pass findById(String passId) {
		for(Pass pass : apps) {
			if(pass.passId.equals(passId)) {
				return pass;
			}
		}
		return null;
	}
}
