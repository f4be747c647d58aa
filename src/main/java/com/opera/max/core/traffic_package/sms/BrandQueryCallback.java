/*
 * Turns an encrypted brand reply into an OperatorInfo and passes it, with an error status, to the
 * listener for the query's SIM slot. The override of a decrypts the body with the session key,
 * parses the JSON and records a status in the error field, and g records NETWORK_ERROR. Both paths
 * end in notifyResult, which reports to the listener when one is set and then always calls
 * query.onQueryCompleted.
 */
package com.opera.max.core.traffic_package.sms;

import com.opera.max.core.traffic_package.OperatorInfo;
import com.opera.max.core.traffic_package.PackageInfo3;
import com.opera.max.core.traffic_package.ResultListener;
import com.opera.max.core.util.TeaCipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BrandQueryCallback extends com.b.a.a.m {
    final SmsPackageQuery query;
    /**
     * May be null; notifyResult then skips the report but still completes the query.
     */
    ResultListener listener;
    private SmsPackageQuery.SmsQueryError error = SmsPackageQuery.SmsQueryError.NO_ERROR;

    BrandQueryCallback(SmsPackageQuery query) { this.query = query; }

    private void notifyResult(int slot, OperatorInfo operatorInfo) {
        if (null != listener) {
            listener.onResult(slot, operatorInfo, error);
        }

        query.onQueryCompleted();
    }


    /**
     * Returns null both for an absent key and for a JSON null, and any JSONException also yields
     * null, so optional reply fields never abort the parse.
     */
    private static String getStringOrNull(JSONObject obj, String name) {
        try {
            return obj.isNull(name) ? null : obj.getString(name);
        } catch (final JSONException e) {
            return null;
        }
    }

    @Override
    public final void a(int statusCode, String entityBody) {
        // Reset on each reply so a status left by an earlier reply on this object does not carry
        // into this one.
        error = SmsPackageQuery.SmsQueryError.NO_ERROR;
        OperatorInfo info = null;

        if (200 == statusCode) {
            try {
                String result = entityBody;
                result = TeaCipher.decrypt(result, SmsPackageQuery.getSessionKey());

                final OperatorInfo parsed = new OperatorInfo();
                final JSONObject queryResult = new JSONObject(result);

                final int code = queryResult.getInt("code");
                if (code == 0) {
                    parsed.province = getStringOrNull(queryResult, "province");
                    parsed.operator = getStringOrNull(queryResult, "isp");
                    parsed.brand = getStringOrNull(queryResult, "guess_brand");
                    parsed.smsNumber = getStringOrNull(queryResult, "sms_number");
                    final JSONArray array = queryResult.isNull("brands") ? null : queryResult.getJSONArray("brands");
                    // A missing or null brands array leaves the list empty; a brand entry lacking
                    // brand, sms_code or version throws, so the whole reply becomes CONTENT_ERROR
                    // and info stays null.
                    for (int i = 0; (null != array) && (i < array.length()); i++) {
                        final PackageInfo3 item = new PackageInfo3();
                        final JSONObject obj = array.getJSONObject(i);
                        item.name = obj.getString("brand");
                        item.inquiryCode  = obj.getString("sms_code");
                        item.code =  obj.getInt("version");
                        parsed.brands.add(item);
                    }
                } else {
                    // A non-zero code still delivers the OperatorInfo, with its fields unset,
                    // alongside the mapped error.
                    error = SmsPackageQuery.parseErrorCode(code);
                }
                info = parsed;
            } catch (final Exception e) {
                error = SmsPackageQuery.SmsQueryError.CONTENT_ERROR;
            }
        } else {
            error = SmsPackageQuery.SmsQueryError.SERVER_ERROR;
        }

        notifyResult(query.simSlot, info);
    }

    @Override
    public final void g() {
        error = SmsPackageQuery.SmsQueryError.NETWORK_ERROR;

        notifyResult(query.simSlot, null);
    }
}
