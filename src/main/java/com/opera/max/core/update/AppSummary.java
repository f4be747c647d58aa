/*
 * Builds a display summary from a Pass by copying fields at construction. Only getPackages() later
 * refreshes state, by applying current usage data to the package filter. Equality and hashing use
 * only key, which is the pass group id.
 */
package com.opera.max.core.update;

import com.opera.max.core.web.ApplicationManager;

import java.util.List;
import java.util.Set;

public final class AppSummary {
	public String category;
	public String key;
	public String description;
	public LimitType limitType;
	public List<PassApp> activities;
	public boolean hasLimit;
	String packageName;
	PackageFilter domains;

	public AppSummary(Pass pass) {
		this.packageName = pass.title;
		this.key = pass.groupId;
		this.category = pass.getDisplayIcon().url;
		this.limitType = limitTypeOf(pass);
		this.activities = pass.appsInfo;
		this.domains = new PackageFilter(pass);
		this.hasLimit = pass.isAnyPass();
		this.description = (pass.label == null ? "" : pass.label);
	}

	public final boolean hasMultipleApps() {
		return this.activities.size() > 1;
	}

	public final Set<String> getPackages() {
		// Mutates the shared filter before returning its package set, so each call reflects the
		// latest usage data.
		this.domains.applyState(ApplicationManager.getInstance().getUsageData());
		return this.domains.packages;
	}

	public final PassApp getFirstApp() {
		return this.activities != null && !this.activities.isEmpty() ? this.activities
				.get(0) : null;
	}

	@Override
	public final int hashCode() {
		// Key must be non-null, or hashCode and equals throw NullPointerException; summaries of
		// passes that share a group id compare equal.
		return this.key.hashCode();
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this)
			return true;
		if ((obj instanceof AppSummary)) {
			AppSummary other = (AppSummary) obj;
			return this.key.equals(other.key);
		}
		return false;
	}

	public static LimitType limitTypeOf(Pass pass) {
		// Any positive duration gives DURATION; zero or a negative duration gives DATACAP.
		return pass.duration > 0L ? LimitType.DURATION : LimitType.DATACAP;
	}
}
