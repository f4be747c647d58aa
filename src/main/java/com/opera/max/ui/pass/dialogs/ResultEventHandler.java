/*
 * Waits for a VPN state event on the EventBus: either event unregisters the handler, and only a
 * VPN start also runs listener, when one is set.
 */
package com.opera.max.ui.pass.dialogs;

import com.opera.max.core.util.EventBus;
import com.opera.max.core.web.VpnStartedEvent;
import com.opera.max.core.web.VpnStoppedEvent;

final class ResultEventHandler {
	public ActionCallback listener;
	
	ResultEventHandler() {
	}
	
	public final void onEventMainThread(VpnStoppedEvent e) {
		EventBus.unregister(this);
	}
	
	public final void onEventMainThread(VpnStartedEvent e) {
		EventBus.unregister(this);
		if (this.listener != null) {
			this.listener.onAction();
		}
	}
}
