package com.opera.max.core.traffic_package.sms;

// Posted after a package status check succeeds.
public final class SmsQueryEvent {
}
