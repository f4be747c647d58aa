package com.talrezo.analytics.event;

import android.os.Looper;

/**
 * The SDK's own thread: EventHandler runs on its looper, and the periodic flush starts here.
 */
final class InitThread extends Thread {
	@Override
	public final void run() {
		Looper.prepare();
		DeviceHelper helper = new DeviceHelper(Looper.myLooper());
		DeviceHelper.setInstance(helper);
		helper.handler.post(new PeriodicFlushTask(helper));
		Looper.loop();
	}
}
