package com.opera.max.core.traffic_package.sms;

import android.net.Uri;

/**
 * Where incoming SMS show up: the SMS provider and the broadcasts of a received message.
 */
final class SmsConstants {
    static final Uri SMS_URI = Uri.parse("content://sms");

    static final String[] RECEIVED_ACTIONS = {
            "android.provider.Telephony.SMS_RECEIVED",
            "android.provider.Telephony.SMS_DELIVER"
    };
}
