/*
 * Sends text messages through CoreSettings and reports each outcome once to an optional callback.
 * Requests with a callback are stored by id together with a one-minute timeout task, and a lazily
 * registered SmsSentReceiver feeds the sent broadcast back into onSmsResult. Status codes are 0
 * sent, 1 network error, 2 failure (these three from the receiver), 3 timeout, 4 permission denied
 * and 5 other error.
 */
package com.opera.max.core.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.settings.CoreSettings;

import java.util.concurrent.TimeUnit;

public class SmsSender {
	private static volatile SmsSender instance;

	private BroadcastReceiver sentReceiver;

	private int nextRequestId = 0;

	private final SparseArray<PendingRequest> pendingRequests = new SparseArray<>();

	private final static long timeoutMillis = TimeUnit.MINUTES.toMillis(1);
	private final Handler handler = new Handler(Looper.getMainLooper());

	private SmsSender() {
	}

	public static SmsSender getInstance() {
		if (instance == null) {
			synchronized (SmsSender.class) {
				if (instance == null)
					instance = new SmsSender();
			}
		}

		return instance;
	}

	public synchronized int sendSms(int subId, String destination, String text, SmsCallback callback) {
		// Pre-increment makes the first id 1, keeping ids positive so the receiver does not
		// discard them.
		return doSendSms(subId, ++nextRequestId, destination, text, callback);
	}

	private int doSendSms(int subId, int requestId, String destination, String text, SmsCallback callback) {
		cancelPending(requestId);

		PendingIntent pendingIntent = null;

		// Without a callback no pending intent is made and nothing is tracked, so later
		// onSmsResult calls for this id do nothing.
		if (callback != null) {
			final Runnable timeoutTask = new Runnable() {
				@Override
				public void run() {
					// Timed out
					onSmsResult(requestId, 3);
				}
			};

			pendingRequests.put(requestId, new PendingRequest(callback, timeoutTask));

			handler.postDelayed(timeoutTask, timeoutMillis);

			Context context = ApplicationEnvironment.getAppContext();

			String sentAction = context.getPackageName() + ".SMS_SENT";

			Intent sentIntent = new Intent(sentAction);
			sentIntent.setPackage(context.getPackageName());
			sentIntent.putExtra("smsId", requestId);

			// Using the request id as the request code keeps each request's PendingIntent
			// distinct.
			pendingIntent = PendingIntent.getBroadcast(context, requestId, sentIntent, PendingIntent.FLAG_ONE_SHOT);

			if (sentReceiver == null) {
				sentReceiver = new SmsSentReceiver(this);
				context.registerReceiver(sentReceiver, new IntentFilter(sentAction));
			}
		}

		try {
			CoreSettings.getInstance().sendTextMessage(subId, destination, text, pendingIntent);
		} catch (SecurityException e) {
			// Permission denied
			onSmsResult(requestId, 4);
		} catch (Throwable t) {
			// Unknown error
			onSmsResult(requestId, 5);
		}

		return requestId;
	}

	private void cancelPending(int requestId) {
		final PendingRequest pr = pendingRequests.get(requestId);
		if (pr != null) {
			handler.removeCallbacks(pr.timeoutTask);
			pendingRequests.remove(requestId);
		}
	}

	final synchronized void onSmsResult(int requestId, int status) {
		// The entry is read before cancelPending removes it; whichever result arrives first, sent
		// broadcast or timeout, is delivered, and later ones find nothing. The receiver is
		// unregistered once no request remains.
		final PendingRequest pr = pendingRequests.get(requestId);
		cancelPending(requestId);
		if (pr != null) {
			if (pr.callback != null)
				pr.callback.onResult(requestId, status);

			if (pendingRequests.size() == 0 && sentReceiver != null) {
				ApplicationEnvironment.getAppContext().unregisterReceiver(sentReceiver);
				sentReceiver = null;
			}
		}
	}
}
