/*
 * Turns the result code of the SMS sent broadcast into a status for SmsSender: 0 for success, 1
 * when the radio is off or there is no service, 2 for any other failure.
 */
package com.opera.max.core.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

final class SmsSentReceiver extends BroadcastReceiver {

	final SmsSender manager;

	SmsSentReceiver(SmsSender manager) {
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A missing smsId extra yields -1 and is ignored.
		int smsId = intent.getIntExtra("smsId", -1);
		if (smsId < 0)
			return;

		int mappedStatus;

		switch (getResultCode()) {
			case Activity.RESULT_OK:
				// Sent
				mappedStatus = 0;
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				// Network error
				mappedStatus = 1;
				break;
			default:
				// Sending failed
				mappedStatus = 2;
				break;
		}

		manager.onSmsResult(smsId, mappedStatus);
	}
}
