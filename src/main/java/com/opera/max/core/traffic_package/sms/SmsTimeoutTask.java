/*
 * Reports an unmatched wait through finish, with a null sender, an empty body and a -1 timestamp.
 */
package com.opera.max.core.traffic_package.sms;

final class SmsTimeoutTask implements Runnable {
    final SmsMonitor owner;

    SmsTimeoutTask(SmsMonitor owner) { this.owner = owner; }

    @Override
    public final void run() {
        owner.finish(false, null, "", -1L);
    }
}
