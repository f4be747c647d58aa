/*
 * Reacts to the outcome of an SMS send: a non-zero resultCode reports SEND_SMS_ERROR, while zero
 * starts owner.queryStrategy with the stored operator phone number.
 */
package com.opera.max.core.traffic_package.sms;

import com.opera.max.core.traffic_package.store.OperatorField;
import com.opera.max.core.util.SmsCallback;

final class SmsSendCallback implements SmsCallback {
    final SmsPackageQuery owner;

    SmsSendCallback(SmsPackageQuery owner) { this.owner = owner; }

    @Override
    public final void onResult(int requestCode, int resultCode) {
        if (resultCode != 0) {
            owner.notifyError(SmsPackageQuery.SmsQueryError.SEND_SMS_ERROR);
        } else {
            owner.queryStrategy.start(owner.operatorInfo.getField(OperatorField.OPERATOR_PHONE_NUMBER));
        }
    }
}
