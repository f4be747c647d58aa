/*
 * Runs the carrier lookup or change off the main thread, then reports the outcome: a carrier name
 * goes to onSuccess, while null, from UNKNOWN or a decoding failure, goes to onFailure.
 */
package com.opera.max.core.util;

import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads or sets the operator (CMCC, CU or CT) that the app takes the device's to be.
 */
public final class OperatorQueryTask extends AsyncTask<Void, Void, String> {
    /**
     * Null marks a get task; otherwise this is the still-encoded value to set.
     */
    private final String operator;
    private final OperatorCallback callback;

    private OperatorQueryTask(String operator, OperatorCallback callback) {
        this.operator = operator;
        this.callback = callback;
    }

    /** Sets the URL-encoded operator; an unknown one fails. */
    public static OperatorQueryTask createSetTask(String encodedOperator, OperatorCallback callback) {
        return new OperatorQueryTask(encodedOperator, callback);
    }

    public static OperatorQueryTask createGetTask(OperatorCallback callback) {
        return new OperatorQueryTask(null, callback);
    }

    @Override
    protected String doInBackground(Void... params) {
        if (operator == null) {
            Carrier carrier = DeviceInfo.getCarrierType();
            // UNKNOWN becomes null so the caller sees a failure rather than the name UNKNOWN.
            return carrier == Carrier.UNKNOWN ? null : carrier.name();
        }
        try {
            // Decoding turns "+" into a space and "%2B" into "+" before DeviceInfo matches the
            // value.
            Carrier carrier = DeviceInfo.setCarrierType(URLDecoder.decode(operator, "UTF-8"));
            return carrier == Carrier.UNKNOWN ? null : carrier.name();
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            callback.onSuccess(result);
        } else {
            callback.onFailure();
        }
    }
}
