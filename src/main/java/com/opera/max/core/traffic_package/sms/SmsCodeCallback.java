/*
 * Handles the reply that supplies the number to text and the inquiry code. The override of a
 * decrypts it with the session key and, on code 0, stores sms_number, sms_code and version in
 * owner.operatorInfo before calling owner.advanceState; every failure goes to owner.notifyError
 * instead.
 */
package com.opera.max.core.traffic_package.sms;

import com.opera.max.core.util.TeaCipher;

import org.json.JSONObject;

final class SmsCodeCallback extends com.b.a.a.m {
    final SmsPackageQuery owner;

    SmsCodeCallback(SmsPackageQuery owner) { this.owner = owner; }

    @Override
    public final void a(int state, String response) {
        if (state == 200) {
            try {
                String result = response;
                result = TeaCipher.decrypt(result, SmsPackageQuery.getSessionKey());

                final JSONObject queryResult = new JSONObject(result);
                final int code = queryResult.getInt("code");
                if (code != 0) {
                    owner.notifyError(SmsPackageQuery.SmsQueryError.INQUIRY_CODE_NOT_FOUND_ERROR);
                } else {
                    final String codeNumber = queryResult.getString("sms_number");
                    final String queryNumber = queryResult.getString("sms_code");
                    final int version = queryResult.getInt("version");

                    // The fields are written before advanceState so the next step reads the new
                    // number, code and version.
                    owner.operatorInfo.setPhoneNumber(codeNumber, false);
                    owner.operatorInfo.setInquiryCode(queryNumber, false);
                    owner.operatorInfo.setInquiryCodeVersion(version);
                    owner.advanceState();
                }
            } catch (final Exception e) {
                owner.notifyError(SmsPackageQuery.SmsQueryError.CONTENT_ERROR);
            }
        } else {
            owner.notifyError(SmsPackageQuery.SmsQueryError.NETWORK_ERROR);
        }
    }

    @Override
    public final void g() {
        owner.notifyError(SmsPackageQuery.SmsQueryError.NETWORK_ERROR);
    }
}
