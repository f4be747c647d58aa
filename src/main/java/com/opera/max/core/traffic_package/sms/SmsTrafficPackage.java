/*
 * Handles the SMS-based traffic package query for one SIM slot, on top of PackageQuery. Operator
 * name, province, brand and inquiry code live in the slot's OperatorInfo from
 * TrafficPackageManager, while the SMS exchange goes through the inherited dispatcher, used here
 * as an SmsPackageQuery. Each state message from that dispatcher updates queryState and posts
 * StatusFlags, so isQuerying and isEnabled follow it. checkUsage asks the dispatcher for a status
 * check and, on success, posts SmsQueryEvent and stores a copy of the returned package info.
 * refresh restarts the SMS query after the base refresh.
 */
package com.opera.max.core.traffic_package.sms;

import android.text.TextUtils;

import com.opera.max.core.traffic_package.Message2;
import com.opera.max.core.traffic_package.MessageListener;
import com.opera.max.core.traffic_package.PackageInfo2;
import com.opera.max.core.traffic_package.PackageStorage;
import com.opera.max.core.traffic_package.QueryListener;
import com.opera.max.core.traffic_package.QueryResult;
import com.opera.max.core.traffic_package.QueryType;
import com.opera.max.core.traffic_package.ResultListener;
import com.opera.max.core.traffic_package.TrafficPackageManager;
import com.opera.max.core.traffic_package.store.OperatorField;
import com.opera.max.core.traffic_package.store.OperatorInfo;
import com.opera.max.core.traffic_package.store.PackageQuery;
import com.opera.max.core.traffic_package.store.UsageListener;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.vpn.OnlineConfigManager;
import com.opera.max.core.web.StatusFlags;

public final class SmsTrafficPackage extends PackageQuery {

    private final SmsPackageQuery query;
    private final OperatorInfo infoStore;

    /**
     * Last state reported by the dispatcher; IDLE and DONE both count as not querying. It is
     * written from the listener set in the constructor.
     */
    SmsPackageQuery.SmsQueryState queryState = SmsPackageQuery.SmsQueryState.IDLE;

    @Override
    protected QueryResult getLastResult() {
        // Always NO_ERROR, whatever has been stored.
        return SmsPackageQuery.SmsQueryError.NO_ERROR;
    }

    public SmsTrafficPackage(final int simIndex) {
        super(simIndex, "SMS_PU", "SMS_ERROR", "SMS_TS", "SMS_HQ", "SMS_HQS");
        // Every message is cast to SmsQueryState, so a Message2 of any other type throws
        // ClassCastException inside this callback. Each state change is broadcast with this slot's
        // index and the new querying flag.
        dispatcher.setListener(new MessageListener() {
            @Override
            public void onMessage(final Message2 msg) {
                queryState = (SmsPackageQuery.SmsQueryState) msg;
                EventBus.post(new StatusFlags(SmsTrafficPackage.this.simIndex, isQuerying()));
            }
        });
        // The inherited dispatcher is treated as an SmsPackageQuery; if it is of another type, the
        // constructor throws ClassCastException.
        query = (SmsPackageQuery) dispatcher;
        // Per-slot operator account; every operator getter and setter below reads or writes it.
        infoStore = TrafficPackageManager.getInstance().getAccount(this.simIndex);
    }

    @Override
    public void setUsageListener(UsageListener listener) {
        query.setListener(listener);
    }

    @Override
    public boolean isQuerying() {
        return queryState != SmsPackageQuery.SmsQueryState.IDLE &&
                queryState != SmsPackageQuery.SmsQueryState.DONE;
    }

    @Override
    public boolean isOperatorQuerying() {
        return query.isPending();
    }

    @Override
    protected boolean isQueryRunning() {
        // Reports running whenever province, operator or brand is still empty, that is, exactly
        // when isFeatureSupported is false.
        return !isFeatureSupported();
    }

    @Override
    public QueryResult buildResult() {
        return SmsPackageQuery.SmsQueryError.SIM_NOT_READY;
    }

    @Override
    public QueryResult getQueryResult() {
        return getQueryError();
    }

    private SmsPackageQuery.SmsQueryError getQueryError() {
        // A stored value is used as an index into SmsQueryError.values(), so 0 maps to the first
        // constant. A value outside 0 to values().length - 1 throws
        // ArrayIndexOutOfBoundsException. With nothing stored, the result is NO_ERROR.
        final Integer sum_total = readSumTotal();
        return sum_total == null ? SmsPackageQuery.SmsQueryError.NO_ERROR :
                SmsPackageQuery.SmsQueryError.values()[sum_total];
    }

    @Override
    public String getOperator() {
        return infoStore.getField(OperatorField.OPERATOR_NAME);
    }

    @Override
    public void setOperator(final String text) {
        infoStore.setOperator(text);
    }

    @Override
    public void setPackage(final String brand) {
        infoStore.setBrand(brand);
    }


    @Override
    public void setProvince(final String province) {
        infoStore.setProvince(province);
    }

    @Override
    public void setPassId(final String message) {
        // Input rejected by isValidValue is dropped without reaching the query.
        if (isValidValue(message)) {
            query.correctInquiryCode(message);
        }
    }

    @Override
    public void setUserInquiryCode(final String numberText) {
        infoStore.setInquiryCode(numberText, true);
    }

    @Override
    public String getProvince() {
        return infoStore.getField(OperatorField.PROVINCE);
    }

    @Override
    public String getInquiryCode() {
        return infoStore.getField(OperatorField.OPERATOR_INQUIRY_CODE);
    }

    @Override
    public boolean isEnabled() {
        return isQuerying();
    }

    @Override
    public void checkUsage() {
        // Runs only when package info is loaded and the stored error is NOT_SUPPORT_ERROR; every
        // other error, including NO_ERROR, returns here.
        if (info == null ||
                getQueryError() != SmsPackageQuery.SmsQueryError.NOT_SUPPORT_ERROR) {
            return;
        }

        final String queryId = info.getQueryId();
        // No check is sent without a query id that isValidValue accepts.
        if (isValidValue(queryId)) {
            query.checkStatus(queryId, new QueryListener() {
                @Override
                public void onQueryResult(final int simIndex, final PackageInfo2 pack, final QueryResult result) {
                    // On NO_ERROR, SmsQueryEvent is posted and pack.copy() is stored through
                    // setInfo; any other result leaves the stored info as it was.
                    if (result == SmsPackageQuery.SmsQueryError.NO_ERROR) {
                        EventBus.post(new SmsQueryEvent());
                        setInfo(pack.copy());
                    }
                }
            });
        }
    }

    @Override
    protected PackageInfo2 loadInfo() {
        // Never returns null: when nothing is stored under infoKey for this slot, an empty
        // PackageInfo2 is used.
        PackageInfo2 pack = PackageStorage.getPackageInfo(simIndex, infoKey);
        if (pack == null) {
            pack = new PackageInfo2();
        }

        return pack;
    }

    @Override
    public void setPassName(final String phone) {
        query.setSmsContent(phone);
    }

    public void setInquiryCode(final String text) {
        // Stores text as the phone number in OperatorInfo; the inquiry code itself is written by
        // setUserInquiryCode.
        infoStore.setPhoneNumber(text, true);
    }

    @Override
    public boolean isFeatureSupported() {
        // Province, operator and brand must all be non-empty; TextUtils.isEmpty treats null and ""
        // alike.
        return !TextUtils.isEmpty(getProvince()) && !TextUtils.isEmpty(getOperator())
                && !TextUtils.isEmpty(getPackage());
    }

    @Override
    public boolean isUsageActive() {
        boolean supported;
        // Decided per carrier type of this slot. CU always qualifies. CT depends on the online
        // config's ctPackageBuy flag. CMCC qualifies only if this slot's province is in the
        // config's cmccPackageBuyList, and any other type never qualifies. For example, a CMCC
        // slot whose province is missing from that list gives false.
        switch (DeviceInfo.resolveSlotCarrierType(simIndex)) {
            case CU:
                supported = true;
                break;

            case CT:
                supported = OnlineConfigManager.getInstance().getConfig().isCtPackageBuy();
                break;

            case CMCC:
                supported = OnlineConfigManager.getInstance().getConfig().getCmccPackageBuyList()
                        .contains(getProvince());
                break;

            default:
                supported = false;
                break;
        }
        return supported;
    }

    @Override
    protected boolean readNotified() {
        return PackageStorage.getBoolean(simIndex, notifiedKey, false, true);
    }

    @Override
    protected boolean readSent() {
        return PackageStorage.getBoolean(simIndex, sentKey, false, true);
    }

    @Override
    public boolean queryOperatorInfo(final String number, final String content, final ResultListener listener) {
        // Delegates to the SMS query's requestCode and returns its result unchanged.
        return query.requestCode(number, content, listener);
    }

    @Override
    public String getPackage() {
        return infoStore.getField(OperatorField.OPERATOR_BRAND);
    }

    @Override
    public QueryType getQueryType() {
        return QueryType.SMS;
    }

    @Override
    public void refresh() {
        // The base refresh runs first, then the SMS query is started.
        super.refresh();
        query.start();
    }
}
