/*
 * Reports the result of a package query to a QueryListener for the owner's SIM slot. The override
 * of a parses status-200 bodies through owner.parseQueryResult and maps failures to SERVER_ERROR
 * or CONTENT_ERROR, while g reports NETWORK_ERROR.
 */
package com.opera.max.core.traffic_package.sms;

import com.opera.max.core.traffic_package.PackageInfo2;
import com.opera.max.core.traffic_package.QueryListener;

import org.json.JSONException;

final class PackageQueryCallback extends com.b.a.a.m {
	final SmsPackageQuery owner;
	private final QueryListener callback;

	public PackageQueryCallback(SmsPackageQuery owner, QueryListener cb) {
		this.owner = owner;
		callback = cb;
	}

	@Override
	public final void a(int state, String body) {
		if (state == 200) {
            try {
                // A fresh PackageInfo2 is made for each response and is handed on only when parsing
                // reports NO_ERROR.
                final PackageInfo2 info = new PackageInfo2();
                final SmsPackageQuery.SmsQueryError error = owner.parseQueryResult(body, info);
                if (error == SmsPackageQuery.SmsQueryError.NO_ERROR) {
                    callback.onQueryResult(owner.simSlot, info, SmsPackageQuery.SmsQueryError.NO_ERROR);
                } else {
                    callback.onQueryResult(owner.simSlot, null, error);
                }
            } catch (final JSONException e) {
                callback.onQueryResult(owner.simSlot, null, SmsPackageQuery.SmsQueryError.CONTENT_ERROR);
            }
        } else {
            // Any status other than 200 is reported as SERVER_ERROR without looking at the body.
            callback.onQueryResult(owner.simSlot, null, SmsPackageQuery.SmsQueryError.SERVER_ERROR);
        }
	}

	@Override
	public final void g() {
        callback.onQueryResult(owner.simSlot, null, SmsPackageQuery.SmsQueryError.NETWORK_ERROR);
	}
}
