/*
 * Handles a package-query reply for the owning SmsPackageQuery, parsing into owner.packageInfo and
 * advancing the state on success or reporting an error. On g it posts owner.reset to the main
 * thread after 3000 ms while owner.parseAttempts is below 3, and reports NETWORK_ERROR otherwise.
 */
package com.opera.max.core.traffic_package.sms;

import com.opera.max.core.util.ThreadUtils;

import org.json.JSONException;

final class SmsRetryCallback extends com.b.a.a.m {
    final SmsPackageQuery owner;

    SmsRetryCallback(SmsPackageQuery owner) { this.owner = owner; }

    @Override
    public final void a(int state, String entity) {
        if (state == 200) {
            try {
                final SmsPackageQuery.SmsQueryError error = owner.parseQueryResult(entity, owner.packageInfo);
                if (error == SmsPackageQuery.SmsQueryError.NO_ERROR) {
                    owner.advanceState();
                } else {
                    owner.notifyError(error);
                }
            } catch (final JSONException e) {
                owner.notifyError(SmsPackageQuery.SmsQueryError.CONTENT_ERROR);
            }
        } else {
            // Non-200 statuses are not retried; only g schedules a retry.
            owner.notifyError(SmsPackageQuery.SmsQueryError.SERVER_ERROR);
        }
    }

    @Override
    public final void g() {
        if (owner.parseAttempts < 3) {
            ThreadUtils.postDelayedMain(new Runnable() {
                @Override
                public final void run() {
                    owner.reset();
                }
            }, 3000L);
        } else {
            owner.notifyError(SmsPackageQuery.SmsQueryError.NETWORK_ERROR);
        }
    }
}
