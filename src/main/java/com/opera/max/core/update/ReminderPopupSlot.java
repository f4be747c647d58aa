/*
 * Reminder popup for one uid, backed by the pass with the most remaining time. It shows either on
 * an app switch into the uid, recorded with wasMini true, or on usage through shouldShow.
 */
package com.opera.max.core.update;

import android.content.SharedPreferences;

import com.opera.max.core.web.BlockedUids;

import java.util.List;

final class ReminderPopupSlot extends PopupSlot {
	final PopupManager owner;
	private final int bestIndex;
	private int currentApp;

	public ReminderPopupSlot(PopupManager owner, int uid, List<Pass> list, SharedPreferences prefs) {
		super(uid, list, prefs, "reminder");
		this.owner = owner;
		// Keeps the largest remaining time, and ties keep the earlier pass; the list must not be
		// empty.
		long best = items.get(0).getRemainingTime();
		int bestIndex = 0;
		if(items.size() > 1) {
			for(int i = 1, ilen = items.size(); i < ilen; ++i) {
				Pass pass = items.get(i);
				long time = pass.getRemainingTime();
				if(time > best) {
					best = time;
					bestIndex = i;
				}
			}
		}

		this.bestIndex = bestIndex;
	}

	@Override
	public boolean shouldShow(int uid, long total, long duration) {
		if(this.id != uid) return false;
		if(this.currentApp != uid) {
			return false; // may be stale, but onAppSwitch will handle it.
		}
		BlockedUids.getInstance();
		if(BlockedUids.isBlocked(uid)) {
			return false;
		}
		Pass pass = this.items.get(this.bestIndex);
		if(pass.getRemainingTime() <= 0) {
			return false;
		}

		long timestamp = getTimestamp(this.bestIndex);

		boolean conditions = true;
		// Requires no prior record or at least 30 s since the last show, and at least 1 s of
		// tracking.
		conditions &= timestamp <= 0 || timestamp >= 30 * 1000;
		conditions &= duration >= 1000;

		// After an app-switch show sets shown, this check fails for this slot instance until a
		// rebuild creates a new one.
		if(conditions && !this.shown && isAllowed(pass)) {
			recordShown(this.bestIndex, false);
			return true;
		}
		return false;
	}

	@Override
	public boolean onAppSwitch(int newApp) {
		this.currentApp = newApp;
		// Entering the slot's uid shows at once if allowed, with no timing checks; the true result
		// sets popupShown in PopupManager.
		if(this.id == newApp) {
			BlockedUids.getInstance();
			if(BlockedUids.isBlocked(newApp)) {
				return false;
			} else if(isAllowed(this.items.get(this.bestIndex))) {
				recordShown(this.bestIndex, true);
				return true;
			}
		}
		return false;
	}

	private boolean isAllowed(Pass pass) {
		return PopupManager.popupDecider != null
			? PopupManager.popupDecider.canShowAt(pass, this.id)
			: false;
	}
}
