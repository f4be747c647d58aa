package com.opera.max.core.traffic_package.sms;

/**
 * inboxSelection in SmsMonitor uses ordinal(), so this order fixes the type values; INBOX must
 * stay second, giving 1.
 */
public enum MessageType {
    /**
     * All sms messages.
     */
    MESSAGE_TYPE_ALL,
    /**
     * Received messages.
     */
    MESSAGE_TYPE_INBOX,
    /**
     * Sent messages.
     */
    MESSAGE_TYPE_SENT,
    /**
     * SMS Drafts
     */
    MESSAGE_TYPE_DRAFT,
    /**
     * Outgoing message
     */
    MESSAGE_TYPE_OUTBOX,
    /**
     * Sent messages with failures.
     */
    MESSAGE_TYPE_FAILED,
    /**
     * SMS message that are queued for later.
     */
    MESSAGE_TYPE_QUEUED
}
