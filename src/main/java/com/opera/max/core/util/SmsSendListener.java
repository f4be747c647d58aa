package com.opera.max.core.util;

/**
 * Gets the result of an SMS handed to SmsSender.
 */
public interface SmsSendListener extends SmsCallback {
}
