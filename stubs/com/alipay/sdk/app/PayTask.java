// Stand-in for the Alipay payment SDK (a billing service, not rebuilt): every payment answers unpaid (cancelled by the user).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** The answer of an unpaid order: resultStatus 6001, cancelled. */
    public static final String UNPAID = "resultStatus={6001};memo={};result={}";

    private static String answer = UNPAID;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer the next payments give. */
    public static void setAnswer(String result) {
        answer = result;
    }

    public String pay(String orderInfo, boolean showLoading) {
        return answer;
    }
}
