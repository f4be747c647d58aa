/*
 * Background thread that runs only when Preferences reports an upload is due. It marks the tracker
 * busy, which pauses EventHandler's file archiving, then uploads the standard and then the custom
 * cached files, deleting each file only if its own upload succeeds.
 */
package com.talrezo.analytics.event;

final class PreDataCleaner extends Thread {
	private DeviceHelper tracker;

	PreDataCleaner(DeviceHelper ai) {
		super();
		this.tracker = ai;
	}

	@Override
	public final void run() {
		if (Preferences.isUploadNeeded(DeviceHelper.appContext)) {
			this.tracker.busy = true;
			// 先传文件中的缓存数据
			if (Preferences.uploadPredata(DeviceHelper
					.buildPredata())) {
				DeviceHelper
						.deleteCache("alifenxi_predata");
			}

			// 再传文件中的自定义缓存数据
			if (Preferences
					.uploadCustomPredata(DeviceHelper
							.buildCustomPredata())) {
				DeviceHelper
						.deleteCache("alifenxi_predata_custom");
			}

			this.tracker.busy = false;

		}
		return;
	}
}
