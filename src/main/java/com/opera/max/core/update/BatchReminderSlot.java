/*
 * A single reminder slot for passes that cover any app, stored under key -1 and asked only for
 * uids that have no slot of their own. It shows at most once per app visit: notified is cleared
 * only when onAppSwitch reports a different uid, and the -3 no-app value is ignored.
 */
package com.opera.max.core.update;

import com.opera.max.core.web.BlockedUids;

import java.util.List;

final class BatchReminderSlot extends PopupSlot {
	final PopupManager owner;
	private final int bestIndex;
	private int currentApp;
	private boolean notified;

	public BatchReminderSlot(PopupManager owner, List<Pass> items) {
		// Passes -1 as the uid and null preferences, so this slot keeps no show history.
		super(-1, items, null, null);
		this.owner = owner;
		// pick the pass with the most remaining time
		long maxTime = items.get(0).getRemainingTime();
		int index = 0;
		for(int i = 1, ilen = items.size(); i < ilen; ++i) {
			long thisTime = items.get(i).getRemainingTime();
			// Strictly greater keeps the earlier pass on ties; for example, remaining times 5, 9,
			// 9 select index 1.
			if(thisTime > maxTime) {
				index = i;
				maxTime = thisTime;
			}
		}
		this.bestIndex = index;
	}

	@Override
	public boolean shouldShow(int uid, long total, long duration) {
		// currentApp is set only by onAppSwitch, so usage from a uid the slot has not been
		// switched to is ignored.
		if(this.currentApp != uid) {
			return false;
		}
		BlockedUids.getInstance();
		if(BlockedUids.isBlocked(uid)) {
			return false;
		}
		Pass pass = this.items.get(this.bestIndex);
		if(pass.getRemainingTime() <= 0 || this.notified) {
			return false;
		}
		if((PopupManager.popupDecider != null) && PopupManager.popupDecider.canShowAt(pass, this.currentApp)) {
			this.notified = true;
			return true;
		}
		return false;
	}

	@Override
	public boolean onAppSwitch(int newApp) {
		if((newApp != -3) && (newApp != this.currentApp)) {
			this.notified = false;
			this.currentApp = newApp;
		}
		// Always returns false, so an app switch never counts as a show.
		return false;
	}
}
