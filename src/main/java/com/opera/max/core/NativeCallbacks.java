/*
 * Receives calls from the native library through Java4Native. A static initializer loads the
 * library before the class is used, and getInstance creates a single shared instance the first
 * time it is called. call_fun dispatches on the integer call id.
 */
package com.opera.max.core;

import com.opera.max.core.update.PassSlotChecker;
import com.opera.max.core.util.TurboServerIpUpdater;
import com.opera.max.core.vpn.NativeVPN;
import com.opera.max.swig.Java4Native;

public final class NativeCallbacks extends Java4Native {
	static {
		NativeVPN.loadLibrary();
	}

	private static NativeCallbacks instance = null;

	private NativeCallbacks() {
	}

	public static NativeCallbacks getInstance() {
		if (instance == null) {
			instance = new NativeCallbacks();
		}
		return instance;
	}

	@Override
	public final void boostLog(char level, String tag, String message) {
	}

	@Override
	public final void call_fun(int callId, String args) {
		// The ids are compared with enum ordinals, so reordering NativeCallId changes which action
		// each native id triggers. An id that matches neither constant is ignored.
		if (callId == NativeCallId.UPLOAD_STREAMWATCHER_LOG.ordinal()) {
			TurboServerIpUpdater.getInstance().updateServerIps(args);
		} else if (callId == NativeCallId.CHECK_SLOT_STATE.ordinal()){
            PassSlotChecker.getInstance().requestCheck();
        }
	}

}
