package com.opera.max.core.traffic_package.sms;

import android.net.Uri;
import android.text.TextUtils;

import com.opera.max.core.traffic_package.EventDispatcher;
import com.opera.max.core.traffic_package.Message2;
import com.opera.max.core.traffic_package.PackageInfo2;
import com.opera.max.core.traffic_package.QueryListener;
import com.opera.max.core.traffic_package.QueryResult;
import com.opera.max.core.traffic_package.QueryType;
import com.opera.max.core.traffic_package.ResultListener;
import com.opera.max.core.traffic_package.TrafficPackageManager;
import com.opera.max.core.traffic_package.store.OperatorField;
import com.opera.max.core.traffic_package.store.OperatorInfo;
import com.opera.max.core.traffic_package.store.UsageListener;
import com.opera.max.core.util.HttpClientProvider;
import com.opera.max.core.util.SmsSender;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * Asks one SIM slot's operator for its package by SMS: the inquiry code comes from the query
 * server when the slot has none, the code is texted to the operator's number, and the reply
 * is handed to the query server, which reads the package out of it. Each step runs on the main
 * thread when its state is dispatched.
 */
public final class SmsPackageQuery extends EventDispatcher {

    /**
     * How a query ended. The ordinal is what PackageQuery stores, so the order is fixed.
     */
    public enum SmsQueryError implements QueryResult {
        NO_ERROR,
        RECV_SMS_TIMEOUT_ERROR,
        SEND_SMS_ERROR,
        NOT_SUPPORT_ERROR,
        SERVER_ERROR,
        CONTENT_ERROR,
        NETWORK_ERROR,
        INQUIRY_CODE_NOT_FOUND_ERROR,
        INQUIRY_CODE_CHANGED_ERROR,
        INCORRECT_INQUIRY_CODE_ERROR,
        OPERATOR_BUSY_ERROR,
        SIM_NOT_READY;

        @Override
        public int getId() {
            return ordinal();
        }

        @Override
        public QueryType getQueryType() {
            return QueryType.SMS;
        }

        @Override
        public boolean isOK() {
            return this == NO_ERROR;
        }

        @Override
        public boolean isApiOrderNotSupported() {
            return false;
        }

        @Override
        public String getErrorMessage() {
            return name();
        }

        @Override
        public boolean isReceiveSmsTimeoutError() {
            return this == RECV_SMS_TIMEOUT_ERROR;
        }
    }

    /**
     * Steps of a query, in order. IDLE and DONE mean no query is running.
     */
    public enum SmsQueryState implements Message2 {
        IDLE,
        QUERY_CODE,
        SEND_SMS,
        PARSE_SMS,
        DONE
    }

    static final String SERVER = "https://pss.service.example/api/sms/";
    private static String sessionKey;

    final int simSlot;
    final OperatorInfo operatorInfo;
    /**
     * Waits for the operator's reply once the query SMS is sent.
     */
    final SmsMonitor queryStrategy;
    PackageInfo2 packageInfo = new PackageInfo2();
    String pendingCode;
    String smsContent;
    long queryStartTime;
    int parseAttempts;
    private SmsQueryState state = SmsQueryState.IDLE;
    private QueryListener queryListener;
    private UsageListener usageListener;
    private boolean pending;

    public SmsPackageQuery(int simSlot) {
        this.simSlot = simSlot;
        operatorInfo = TrafficPackageManager.getInstance().getAccount(simSlot);
        queryStrategy = new SmsMonitor(simSlot);
    }

    /**
     * The key the query server encrypts its operator and inquiry code answers with; one per run
     * of the app, sent along with those requests.
     */
    static synchronized String getSessionKey() {
        if (sessionKey == null) {
            sessionKey = Long.toHexString(new SecureRandom().nextLong());
        }
        return sessionKey;
    }

    /**
     * Maps a non-zero code of the query server to an error.
     */
    static SmsQueryError parseErrorCode(int code) {
        switch (code) {
            case 1:
                return SmsQueryError.NOT_SUPPORT_ERROR;
            case 2:
                return SmsQueryError.INQUIRY_CODE_NOT_FOUND_ERROR;
            case 3:
                return SmsQueryError.INQUIRY_CODE_CHANGED_ERROR;
            case 4:
                return SmsQueryError.INCORRECT_INQUIRY_CODE_ERROR;
            case 5:
                return SmsQueryError.OPERATOR_BUSY_ERROR;
            default:
                return SmsQueryError.SERVER_ERROR;
        }
    }

    /**
     * Reads the query server's answer {"code":0,"package":{...}} into info; a non-zero code
     * leaves info as it was.
     */
    final SmsQueryError parseQueryResult(String body, PackageInfo2 info) throws JSONException {
        final JSONObject json = new JSONObject(body);
        final int code = json.getInt("code");
        if (code != 0) {
            return parseErrorCode(code);
        }
        info.fromJson(json.getJSONObject("package"));
        return SmsQueryError.NO_ERROR;
    }

    private void request(String path, com.b.a.a.m handler, String... params) {
        final Uri.Builder builder = Uri.parse(SERVER + path).buildUpon();
        for (int i = 0; i + 1 < params.length; i += 2) {
            builder.appendQueryParameter(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        HttpClientProvider.getClient().get(builder.build().toString(), handler);
    }

    public final void setListener(UsageListener listener) {
        usageListener = listener;
    }

    /**
     * Reloads the slot's operator settings.
     */
    @Override
    public void start() {
        operatorInfo.load();
    }

    /**
     * Does nothing while a query runs. The inquiry code is fetched first when the slot has none.
     */
    @Override
    public void startQuery(QueryListener listener) {
        if (state != SmsQueryState.IDLE && state != SmsQueryState.DONE) {
            return;
        }
        queryListener = listener;
        parseAttempts = 0;
        packageInfo = new PackageInfo2();
        setState(TextUtils.isEmpty(operatorInfo.getField(OperatorField.OPERATOR_PHONE_NUMBER))
                || TextUtils.isEmpty(operatorInfo.getField(OperatorField.OPERATOR_INQUIRY_CODE))
                ? SmsQueryState.QUERY_CODE : SmsQueryState.SEND_SMS);
    }

    private void setState(SmsQueryState newState) {
        state = newState;
        dispatch(state);
    }

    @Override
    protected void onRun() {
        final SmsQueryState current = state;
        deliver(current);
        switch (current) {
            case QUERY_CODE:
                request("code", new SmsCodeCallback(this),
                        "province", operatorInfo.getField(OperatorField.PROVINCE),
                        "operator", operatorInfo.getField(OperatorField.OPERATOR_NAME),
                        "brand", operatorInfo.getField(OperatorField.OPERATOR_BRAND),
                        "key", getSessionKey());
                break;
            case SEND_SMS:
                queryStrategy.setCallback(new SmsReceiveCallback(this));
                SmsSender.getInstance().sendSms(simSlot, operatorInfo.getField(OperatorField.OPERATOR_PHONE_NUMBER),
                        operatorInfo.getField(OperatorField.OPERATOR_INQUIRY_CODE), new SmsSendCallback(this));
                break;
            case PARSE_SMS:
                parseAttempts++;
                request("parse", new SmsRetryCallback(this),
                        "province", operatorInfo.getField(OperatorField.PROVINCE),
                        "operator", operatorInfo.getField(OperatorField.OPERATOR_NAME),
                        "brand", operatorInfo.getField(OperatorField.OPERATOR_BRAND),
                        "code", operatorInfo.getField(OperatorField.OPERATOR_INQUIRY_CODE),
                        "content", smsContent);
                break;
            default:
                break;
        }
    }

    /**
     * Moves on to the next step; after the reply is read, the query ends with the package.
     */
    final void advanceState() {
        switch (state) {
            case QUERY_CODE:
                setState(SmsQueryState.SEND_SMS);
                break;
            case SEND_SMS:
                setState(SmsQueryState.PARSE_SMS);
                break;
            case PARSE_SMS:
                finish(SmsQueryError.NO_ERROR);
                break;
            default:
                break;
        }
    }

    final void notifyError(SmsQueryError error) {
        finish(error);
    }

    private void finish(SmsQueryError error) {
        setState(SmsQueryState.DONE);
        final QueryListener listener = queryListener;
        queryListener = null;
        if (listener != null) {
            listener.onQueryResult(simSlot, error.isOK() ? packageInfo : null, error);
        }
    }

    /**
     * Runs the current step again.
     */
    final void reset() {
        dispatch(state);
    }

    /**
     * Hands the operator's reply on to whoever listens for usage texts.
     */
    final void notifyProgress(String sender, String body, long when) {
        if (usageListener != null) {
            usageListener.onUsageSaved(simSlot, sender, body, when);
        }
    }

    /**
     * Takes the operator's reply from elsewhere while the query waits for it.
     */
    public final void setSmsContent(String content) {
        if (state == SmsQueryState.SEND_SMS && !TextUtils.isEmpty(content)) {
            queryStrategy.finish(true, null, content, -1L);
        }
    }

    public final void correctInquiryCode(String code) {
        operatorInfo.setInquiryCode(code, true);
    }

    /**
     * Asks the query server again for the package of an earlier query.
     */
    public final void checkStatus(String queryId, QueryListener listener) {
        request("status", new PackageQueryCallback(this, listener), "id", queryId);
    }

    /**
     * Asks the query server for the operator, brands and inquiry codes of a province and
     * operator. False while an earlier request is unanswered.
     */
    public final boolean requestCode(String province, String operator, ResultListener listener) {
        if (pending) {
            return false;
        }
        pending = true;
        final BrandQueryCallback callback = new BrandQueryCallback(this);
        callback.listener = listener;
        request("operator", callback, "province", province, "operator", operator, "key", getSessionKey());
        return true;
    }

    final void onQueryCompleted() {
        pending = false;
    }

    public final boolean isPending() {
        return pending;
    }
}
