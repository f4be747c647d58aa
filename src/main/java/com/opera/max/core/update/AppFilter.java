/*
 * Selects passes by category for pass lists and for AppBlocker. matchesCategory() applies each
 * category's rule to a pass, using the active-passes channel and the activation state.
 * getActiveApps() and getAvailableApps() filter a channel's passes through it. Every category
 * requires that the pass is not unavailable; ACTIVE, HISTORY and REMINDER need nothing more.
 */
package com.opera.max.core.update;

import com.opera.max.core.web.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

public final class AppFilter {
	public static boolean matchesCategory(AppCategory category, Pass pass, PassManager manager) {
		switch (category) {
		case AVAILABLE:
			// An available pass qualifies when its install package is not reported blocked, or it
			// is active in the active list, or its activation is pending or completed.
			return !pass.availability.isUnavailable()
					&& (!hasInstalledPackage(pass) || isActiveInOtherList(pass, manager)
							|| PassActivation.isPending(pass.passId) || PassActivation
								.isCompleted(pass.passId));
		case SUGGESTED:
			return !pass.availability.isUnavailable()
					&& !pass.availability.isHidden()
					&& !isActiveInOtherList(pass, manager)
					&& !hasInstalledPackage(pass);
		case PROMO:
			return !pass.availability.isUnavailable() && !pass.availability.isHidden()
					&& !pass.activationType.isAppInstall();
		}
		return !pass.availability.isUnavailable();
	}

	private static boolean isActiveInOtherList(Pass pass, PassManager manager) {
		// Looks the pass up by id in the active channel, so a copy of the same pass there counts
		// only if its own state is active.
		Pass inOtherList = manager.getActivePassesChannel().getPassesById()
				.get(pass.passId);
		if (inOtherList != null && inOtherList.getState().isActive()) {
			return true;
		}
		return false;
	}

	/**
	 * For app-install passes, returns whether ApplicationManager reports the requested package as
	 * blocked; every other activation type gives false.
	 */
	private static boolean hasInstalledPackage(Pass pass) {
		if (pass.activationType.isAppInstall()) {
			String packageName = ((AppInstallActivation) pass.activation)
					.getRequest().packageName;
			return ApplicationManager.getInstance().isBlocked(packageName);
		}
		return false;
	}

	public static List<Pass> getActiveApps(PassManager manager,
			boolean activeOnly) {
		List<Pass> activePasses = manager.getActivePassesChannel()
				.getPasses();
		List<Pass> applied = new ArrayList<Pass>(activePasses.size());

		for (Pass pass : activePasses) {
			boolean matches = matchesCategory(AppCategory.ACTIVE, pass, manager);
			// With activeOnly false, every pass in the channel that is not unavailable is kept;
			// with true, only those whose state is active.
			if (matches && (!activeOnly || pass.getState().isActive())) {
				applied.add(pass);
			}
		}
		return applied;
	}

	public static List<Pass> getAvailableApps(PassManager manager) {
		List<Pass> availablePasses = manager
				.getAvailablePassesChannel().getPasses();
		List<Pass> applied = new ArrayList<Pass>(availablePasses.size());

		for (Pass pass : availablePasses) {
			if (matchesCategory(AppCategory.AVAILABLE, pass, manager)) {
				applied.add(pass);
			}
		}
		return applied;
	}
}
