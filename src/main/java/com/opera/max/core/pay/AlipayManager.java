/*
 * Runs an Alipay payment through the SDK's PayTask on a new background thread, because the call
 * returns its result string synchronously. AlipayResult splits that string into its parts. A
 * status of 9000 becomes SUCCESS only after three checks pass: the out_trade_no matches the order,
 * success equals "true", and an RSA signature over the remaining parameters verifies. Any failed
 * check yields FAILED. Other SDK codes map straight to ONGOING, CANCELED, NETWORK_ERROR or FAILED.
 * The outcome is posted to the listener through a handler on the main looper, so callbacks never
 * run on the worker thread.
 */
package com.opera.max.core.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.opera.max.core.util.StringUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class AlipayManager {

    private static final String TAG = AlipayManager.class.getSimpleName();

    final Handler handler = new Handler(Looper.getMainLooper());
    AlipayCallback listener;
    /**
     * Kept for PayTask, which is built with an Activity for each payment.
     */
    final Activity activity;

    public AlipayManager(Activity activity) {
        this.activity = activity;
    }

    public void setListener(AlipayCallback l) {
        this.listener = l;
    }

    public void pay(final PayOrder order) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                PayTask task = new PayTask(activity);
                // Blocks this worker thread until the SDK hands back its result string.
                String v = task.pay(order.orderInfo, true);
                final AlipayResult result = new AlipayResult(order, v);

                // When no listener is set at this point, nothing is verified or posted.
                if (listener != null) {
                    AlipayStatus status;
                    if (TextUtils.equals(result.resultStatus, ResultCode.OK)) {
                        boolean verified = false;
                        if (TextUtils.equals(result.resultStatus, ResultCode.OK) || TextUtils.equals(result.resultStatus, ResultCode.ONGOING)) {
                            // getParamValue returns the empty string for a missing key, so an
                            // absent trade number fails the comparison instead of throwing.
                            String val = AlipayResult.getParamValue(result.result, ParamName.OUT_TRADE_NO);
                            if (val.equals(result.order.orderNo) && StringUtils.equalsNullSafe(AlipayResult.getParamValue(result.result, ParamName.SUCCESS), Constant.TRUE)) {
                                // The signed content is the result with the sign and sign_type
                                // pairs removed, while the signature itself is read from the
                                // unmodified result.
                                String signContent = AlipayResult.removeParam(result.result, ParamName.SIGN);
                                signContent = AlipayResult.removeParam(signContent, ParamName.SIGN_TYPE);
                                String sign = AlipayResult.getParamValue(result.result, ParamName.SIGN);
                                verified = verifySignature(signContent, sign, "");
                            }
                        }
                        // A 9000 status whose checks do not all pass is reported as FAILED, not
                        // SUCCESS.
                        status = verified ? AlipayStatus.SUCCESS : AlipayStatus.FAILED;
                    } else {
                        status = TextUtils.equals(result.resultStatus, ResultCode.ONGOING) ? AlipayStatus.ONGOING :
                                TextUtils.equals(result.resultStatus, ResultCode.CANCELED) ? AlipayStatus.CANCELED :
                                        TextUtils.equals(result.resultStatus, ResultCode.NETWORK) ? AlipayStatus.NETWORK_ERROR :
                                                AlipayStatus.FAILED;
                    }

                    final AlipayStatus finalStatus = status;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener field is read again when this runs, so one replaced in
                            // the meantime receives the result.
                            listener.onResult(finalStatus, result.rawResult);
                        }
                    });
                }
            }
        };
        // A new thread for every call, with no queueing, so overlapping pay calls run at the same
        // time.
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Decodes a Base64 X.509 RSA public key and checks the Base64 signature against the UTF-8
     * bytes of content. Any exception in key parsing, algorithm lookup or verification yields
     * false, which the caller reports as FAILED.
     */
    static boolean verifySignature(String content, String sign, String publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            java.security.Signature signature = java.security.Signature.getInstance("");
            signature.initVerify(pubKey);
            signature.update(content.getBytes("UTF-8"));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    private static class Constant {

        public static final String TRUE = "true";

    }

    /**
     * Keys of the name="value" pairs inside the result part of the SDK string.
     */
    private static class ParamName {

        public static final String OUT_TRADE_NO = "out_trade_no";
        public static final String SUCCESS = "success";
        public static final String SIGN = "sign";
        public static final String SIGN_TYPE = "sign_type";

    }

    /**
     * SDK status strings compared with TextUtils.equals; any value not listed is treated as
     * FAILED.
     */
    private static class ResultCode {

        public static final String OK = "9000";
        public static final String ONGOING = "8000";
        public static final String CANCELED = "6001";
        public static final String NETWORK = "6002";

    }
}
