/*
 * Processes the tracker's queued messages on the handler's looper, one at a time. Messages 1001
 * and 1003 append a standard or custom event to a preference string and raise a counter. Once that
 * counter reaches SdkConfig.eventBatchSize and no upload is running, the buffered text is appended
 * to a private file and both preference values are reset. Message 1002 starts PreDataCleaner to
 * upload those files when the tracker is not busy. It then reposts itself through DelayedFlushTask
 * after SdkConfig.sessionTimeout, so a single 1002 keeps the cycle going.
 */
package com.talrezo.analytics.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.json.JSONObject;

final class EventHandler extends Handler {
	private DeviceHelper tracker;

	EventHandler(DeviceHelper helper, Looper looper) {
		super(looper);
		tracker = helper;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 1001: {
				// 追加标准事件数据
				JSONObject data = (JSONObject) msg.obj;
				String currentData = Preferences.getString(
						DeviceHelper.appContext,
						"event_info",
						"");
				// The buffer is a comma-terminated list of JSON objects, for example
				// '{"a":1},{"b":2},' after two events.
				currentData += data.toString() + ",";
				Preferences.putString(DeviceHelper.appContext, "event_info",
						currentData);

				int eventCnt = Preferences
						.getInt(DeviceHelper.appContext, "event_count");
				eventCnt++;
				Preferences.putInt(DeviceHelper.appContext, "event_count", eventCnt);

				Preferences.getString(DeviceHelper.appContext,
						"event_info", "");

				// While busy, events keep piling up in preferences past the batch size, and the
				// next event after the upload ends archives all of them at once. With
				// eventBatchSize 2, the second event triggers the write.
				if (!tracker.busy) {
					if (eventCnt >= SdkConfig.eventBatchSize) {
						// 序列化
						try {
							FileInputStream tempFis = null; // 文件容量判断
							try {
								tempFis = DeviceHelper.appContext
										.openFileInput("alifenxi_predata");
							} catch (FileNotFoundException e) {
							}

							if (tempFis != null) {
								new StringBuilder()
										.append("sdk pre file size: ")
										.append(tempFis.available());
								// An existing file over 204800 bytes is deleted, so the append
								// below starts a new file instead of growing it. available() here
								// is the byte count of the freshly opened stream.
								if (tempFis.available() > 204800) {
									DeviceHelper.appContext.deleteFile("alifenxi_predata");
								}
								tempFis.close();
							}

							// MODE_APPEND keeps earlier batches in the file until PreDataCleaner
							// uploads it and deletes it.
							FileOutputStream fos = DeviceHelper.appContext
									.openFileOutput(
											"alifenxi_predata",
											Context.MODE_APPEND);
							try {
								fos.write(Preferences.getString(DeviceHelper.appContext,
										"event_info",
										"").getBytes());
							} finally {
								fos.close();
							}
						} catch (Exception e) {
							// The reset below also runs after this catch, so a batch whose write
							// failed is not written again.
							e.printStackTrace();
						}
						// 清空已归档的事件数据
						Preferences.putString(DeviceHelper.appContext,
								"event_info",
								"");

						// 事件计数清零
						Preferences.putInt(DeviceHelper.appContext,
								"event_count", 0);
					}
				}
				break;
			}
			case 1002: {
				DeviceHelper ai = tracker;

				// PreDataCleaner sets busy during its upload, so a 1002 arriving then does not
				// start a second uploader.
				if (!ai.busy) {

					// 异步发送预数据
					new PreDataCleaner(ai).start();
				}

				// The repost happens whether or not an upload was started. This keeps the check
				// running every sessionTimeout ms, which is 90000 by default.
				ai.handler
						.postDelayed(new DelayedFlushTask(ai),
								SdkConfig.sessionTimeout);

				break;
			}
			case 1003: {
				// 追加自定义事件数据
				JSONObject data = (JSONObject) msg.obj;

				String currentData = Preferences.getString(DeviceHelper.appContext,
						"event_info_custom",
						"");
				currentData += data.toString() + ",";
				Preferences.putString(DeviceHelper.appContext,
						"event_info_custom", currentData);

				int eventCntCustom = Preferences.getInt(DeviceHelper.appContext,
						"event_count_custom");
				eventCntCustom++;
				Preferences.putInt(DeviceHelper.appContext,
						"event_count_custom", eventCntCustom);

				Preferences.getString(DeviceHelper.appContext,
						"event_info_custom", "");

				// This uses the same batching as 1001, but with the custom preference keys and the
				// separate custom file.
				if (!tracker.busy) {
					if (eventCntCustom >= SdkConfig.eventBatchSize) {

						// 序列化
						try {
							FileInputStream tempFis = null; // 文件容量判断
							try {
								tempFis = DeviceHelper.appContext
										.openFileInput("alifenxi_predata_custom");
							} catch (FileNotFoundException e) {
							}

							try {
								if (tempFis != null) {
									new StringBuilder()
											.append("sdk pre file size: ")
											.append(tempFis.available());
									if (tempFis.available() > 204800) {
										DeviceHelper.appContext.deleteFile("alifenxi_predata_custom");
									}
									tempFis.close();
								}

								FileOutputStream fos = DeviceHelper.appContext
										.openFileOutput(
												"alifenxi_predata_custom",
												Context.MODE_APPEND);
								fos.write(Preferences.getString(DeviceHelper.appContext,
										"event_info_custom",
										"")
										.getBytes());
								fos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 清空已归档的自定义事件数据
						Preferences.putString(DeviceHelper.appContext,
								"event_info_custom",
								"");

						// 自定义事件计数清零
						Preferences.putInt(DeviceHelper.appContext,
								"event_count_custom", 0);

					}
				}

				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		} catch (Exception e) {
			// Any exception, such as a ClassCastException or NullPointerException from msg.obj, is
			// printed and dropped so the looper keeps handling later messages.
			e.printStackTrace();
		}
	}
}
