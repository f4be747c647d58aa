package com.opera.max.core.traffic_package.sms;

/**
 * Value of the SMS provider's protocol column, as its ordinal: 0 for a plain SMS.
 */
enum SmsProtocol {
    PROTOCOL_SMS
}
