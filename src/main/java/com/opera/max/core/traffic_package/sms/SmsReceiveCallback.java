/*
 * Relays the SmsMonitor outcome into the owning SmsPackageQuery: sender, body and timestamp are
 * always stored, then a match reports progress and advances the state, while a timeout reports
 * RECV_SMS_TIMEOUT_ERROR.
 */
package com.opera.max.core.traffic_package.sms;

final class SmsReceiveCallback implements SmsCallback {
    final SmsPackageQuery owner;

    SmsReceiveCallback(SmsPackageQuery owner) { this.owner = owner; }

    @Override
    public final void onSmsResult(boolean result, String sender, String body, long when) {
        owner.pendingCode = sender;
        owner.smsContent = body;
        owner.queryStartTime = when;
        if (result) {
            owner.notifyProgress(owner.pendingCode, owner.smsContent, owner.queryStartTime);
            owner.advanceState();
        } else {
            owner.notifyError(SmsPackageQuery.SmsQueryError.RECV_SMS_TIMEOUT_ERROR);
        }
    }
}
