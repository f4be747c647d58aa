/*
 * Handles per-slot traffic queries behind PassService. It keeps each slot's province, brand and
 * inquiry code both in the TrafficPackageManager account and in local preferences, and starts
 * usage or operator-info queries whose outcomes reach the single QueryCallback. Slot-taking
 * methods map the caller's slot number through toSlotId, where an invalid slot becomes -1.
 * Outcomes travel as JSON strings through notifyResult, both from the ResultListeners built in
 * getPassUsage and from the per-slot SlotListener objects registered in reset, while
 * ResultForwarder passes raw usage values. Query type 2 chains two steps: a successful
 * operator-info query parks its info in the slot's SlotListener, then starts a usage query whose
 * report carries that info.
 */
package com.opera.max.core.purchase;

import android.text.TextUtils;

import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.traffic_package.OperatorInfo;
import com.opera.max.core.traffic_package.PackageInfo3;
import com.opera.max.core.traffic_package.QueryResult;
import com.opera.max.core.traffic_package.QueryType;
import com.opera.max.core.traffic_package.ResultListener;
import com.opera.max.core.traffic_package.TrafficPackageManager;
import com.opera.max.core.traffic_package.sms.SmsPackageQuery;
import com.opera.max.core.traffic_package.store.OperatorField;
import com.opera.max.core.traffic_package.store.OperatorUtils;
import com.opera.max.core.util.AppPreferences;
import com.opera.max.core.util.PhoneAreaCode;
import com.opera.max.core.util.ThreadUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

final class QueryManager implements PassService {
    /**
     * Read by ResultForwarder and notifyResult at delivery time. While it is null, startQuery and
     * queryWithListener return CALLBACK_NOT_FOUND and no message is delivered.
     */
    QueryCallback callback;
    /**
     * Holds one listener per slot id from CoreSettings, built in reset and set to null by release.
     * getPassUsage type 2 searches it to attach pending operator info.
     */
    SlotListener[] slotListeners;
    /**
     * Local copies of province, brand and code, keyed by KeyPrefix plus the caller's slot number.
     * The getters fall back to these when the account yields an empty value.
     */
    final AppPreferences storage = new AppPreferences("QueryManager");

    /**
     * Guards reset and release so each takes effect once per start/stop cycle. Both are
     * synchronized on this instance.
     */
    private boolean started;
    /**
     * Copied once at construction; isPassAllowed accepts a province only on exact string equality
     * with a member.
     */
    private final Set<String> provinces = new HashSet<>(PhoneAreaCode.allProvinces());

    /**
     * These are the only brand strings isPassEnabled accepts. Each has an operator string in the
     * mapping inside isPassEnabled.
     */
    private final Set<String> brands = new HashSet<>(Arrays.asList(
            "动感地带",
            "全球通",
            "神州行",
            "联通2G",
            "联通3G",
            "联通4G",
            "中国电信"
    ));

    QueryManager() {
        // Registers the slot listeners right away, so a new instance is already started and a
        // second reset does nothing until release.
        reset();
    }

    /**
     * Returns the slot's province from the account, or the value last stored for this slot when
     * the account has none or the lookup throws; "" when neither exists, null for an unknown
     * slot.
     */
    @Override
    public final String getPassName(int slot) {
        final int slotId = toSlotId(slot);
        if (slotId < 0) {
            return null;
        }

        String provinceCode = null;

        try {
            provinceCode = ThreadUtils.callOn(new Callable<String>() {
                @Override
                public String call() {
                    return TrafficPackageManager.getInstance().getAccount(slotId).getField(OperatorField.PROVINCE);
                }
            }, "QueryManager");
        } catch (Exception e) {
            //ignore
        }

        return TextUtils.isEmpty(provinceCode) ? storage.getString(KeyPrefix.PROV.key(slot), "") : provinceCode;
    }

    /**
     * Rejects unknown slots and any province outside the known set; otherwise writes it to the
     * account first, then persists it under PROV plus slot.
     */
    @Override
    public final boolean isPassAllowed(int slot, String prov) {
        final int slotId = toSlotId(slot);
        // The province is matched exactly against the set, so a value differing by a single space
        // is rejected and nothing is written.
        if (slotId < 0
                || TextUtils.isEmpty(prov)
                || !provinces.contains(prov)) {
            return false;
        }

        ThreadUtils.runAndWait(new Runnable() {
            @Override
            public void run() {
                TrafficPackageManager.getInstance().getAccount(slotId).setProvince(prov);
            }
        }, "QueryManager");

        // Keys use slot, not slotId, so getPassName reads back with the same number, e.g.
        // "PROV1" for slot 1.
        storage.setString(KeyPrefix.PROV.key(slot), prov);
        return true;
    }

    /**
     * Returns the slot's brand from the account's OPERATOR_BRAND field. It falls back to the BRAND
     * entry stored for this slot when that is empty or the lookup throws, gives "" when neither
     * exists, and gives null for an unknown slot. startQuery treats "" as BRAND_NOT_FOUND.
     */
    @Override
    public final String getPassJson(int slot) {
        final int slotId = toSlotId(slot);
        if (slotId < 0) {
            return null;
        }

        String brandString = null;
        try {
            brandString = ThreadUtils.callOn(new Callable<String>() {
                @Override
                public String call() {
                    return TrafficPackageManager.getInstance().getAccount(slotId).getField(OperatorField.OPERATOR_BRAND);
                }
            }, "QueryManager");
        } catch (Exception e) {
            //ignore
        }

        return TextUtils.isEmpty(brandString) ? storage.getString(KeyPrefix.BRAND.key(slot), "") : brandString;
    }

    /**
     * Rejects unknown slots and brands outside the brands set. Otherwise, inside runAndWait, it
     * derives the operator from the brand, sets operator then brand on the account, and stores the
     * brand under BRAND plus slot. It returns true once validation passes, because any exception
     * from that work is caught and ignored.
     */
    @Override
    public final boolean isPassEnabled(int slot, final String brand) {
        final int slotId = toSlotId(slot);
        if (slotId < 0
                || TextUtils.isEmpty(brand)
                || !brands.contains(brand)) {
            return false;
        }

        try {
            ThreadUtils.runAndWait(new Runnable() {
                @Override
                public void run() {
                    // 根据品牌确定所属运营商
                    String cp = null;
                    // The brands set holds exactly the seven strings tested below, three, three
                    // and one, so a brand that passed validation always gets an operator string
                    // here.
                    if (!TextUtils.isEmpty(brand)) {
                        if (brand.equals("动感地带") || brand.equals("全球通") || brand.equals("神州行")) {
                            cp = "中国移动";
                        } else if (brand.equals("联通2G") || brand.equals("联通3G") || brand.equals("联通4G")) {
                            cp = "中国联通";
                        } else if (brand.equals("中国电信")) {
                            cp = "中国电信";
                        }
                    }
                    TrafficPackageManager.getInstance().getAccount(slotId).setOperator(cp);
                    TrafficPackageManager.getInstance().getAccount(slotId).setBrand(brand);
                    // Unlike the province and code setters, the local copy is written inside the
                    // runnable after the account updates, so a throw from setOperator or setBrand
                    // also skips this write.
                    storage.setString(KeyPrefix.BRAND.key(slot), brand);
                }
            }, "QueryManager");
        } catch (Exception e) {
            //ignore
        }
        return true;
    }

    /**
     * Returns the account's inquiry code, else the CODE entry stored for this slot. It gives ""
     * when neither exists and null for an unknown slot.
     */
    @Override
    public final String getPassId(int slot) {
        final int slotId = toSlotId(slot);
        if (slotId < 0) {
            return null;
        }

        String code = null;

        try {
            code = ThreadUtils.callOn(new Callable<String>() {
                @Override
                public String call() {
                    return TrafficPackageManager.getInstance().getAccount(slotId).getField(OperatorField.OPERATOR_INQUIRY_CODE);
                }
            }, "QueryManager");
        } catch (Exception e) {
            //ignore
        }

        return TextUtils.isEmpty(code) ? storage.getString(KeyPrefix.CODE.key(slot), "") : code;
    }

    /**
     * Only the slot is checked; the code goes to the account's setInquiryCode with true as its
     * second argument, and is then stored under CODE plus slot. The method returns true for any
     * valid slot.
     */
    @Override
    public final boolean setPassEnabled(int slot, final String code) {
        final int slotId = toSlotId(slot);
        if (slotId < 0) {
            return false;
        }

        ThreadUtils.runAndWait(new Runnable() {
            @Override
            public void run() {
                TrafficPackageManager.getInstance().getAccount(slotId).setInquiryCode(code, true);
            }
        }, "QueryManager");
        storage.setString(KeyPrefix.CODE.key(slot), code);
        return true;
    }

    /**
     * One callback serves every slot. Passing null stops all deliveries, and later queries fail
     * with CALLBACK_NOT_FOUND.
     */
    @Override
    public final void setPassListener(QueryCallback callback) {
        this.callback = callback;
    }

    /**
     * Type 0 starts a usage query. Type 1 runs an operator-info query and reports it. Type 2 runs
     * an operator-info query and, if that succeeds, starts a usage query. Any other type returns
     * INVALID_QUERY_TYPE. The int returned is a QueryError ordinal for the start step only; the
     * outcome arrives later through the callback.
     */
    @Override
    public final int getPassUsage(int slot, int type) {
        if (type == 0) {
            return startQuery(slot);
        } else if (type == 1) {
            // An invalid slot gives -1 here; queryWithListener maps -1 to -1 again and returns
            // INVALID_SLOT_ID.
            final int slotId = toSlotId(slot);
            return queryWithListener(slotId, new ResultListener() {
                @Override
                public void onResult(int resultSlotId, OperatorInfo operatorInfo, QueryResult queryResult) {
                    // On success, the province, brand and inquiry code found are saved through the
                    // same setters a caller would use. Later getters and startQuery then see them.
                    if (queryResult.isOK() && operatorInfo != null) {
                        if (!TextUtils.isEmpty(operatorInfo.province)) {
                            isPassAllowed(slotId, operatorInfo.province);
                        }
                        //保存brand
                        if (!TextUtils.isEmpty(operatorInfo.brand)) {
                            isPassEnabled(slotId, operatorInfo.brand);
                            //保存查询指令
                            PackageInfo3 pkgInfo = operatorInfo.getPackageInfo(operatorInfo.brand);
                            if (pkgInfo != null) {
                                String passCode = pkgInfo.inquiryCode;
                                if (!TextUtils.isEmpty(passCode)) {
                                    setPassEnabled(slotId, passCode);
                                }
                            }
                        }
                    }

                    // The result is cast to SmsQueryError only when its query type is SMS. For any
                    // other type, and for an SMS value not listed below, the code stays
                    // UNKNOWN_ERROR whatever the outcome.
                    QueryError errorCode = QueryError.UNKNOWN_ERROR;
                    if (queryResult.getQueryType() == com.opera.max.core.traffic_package.QueryType.SMS) {
                        // Several SMS errors collapse into one code: NOT_SUPPORT_ERROR,
                        // SERVER_ERROR and CONTENT_ERROR all report SERVER_ERROR.
                        switch ((SmsPackageQuery.SmsQueryError) queryResult) {
                            case NO_ERROR:
                                errorCode = QueryError.OK;
                                break;
                            case RECV_SMS_TIMEOUT_ERROR:
                                errorCode = QueryError.RECV_SMS_ERROR;
                                break;
                            case SEND_SMS_ERROR:
                                errorCode = QueryError.SEND_SMS_ERROR;
                                break;
                            case NOT_SUPPORT_ERROR:
                            case SERVER_ERROR:
                            case CONTENT_ERROR:
                                errorCode = QueryError.SERVER_ERROR;
                                break;
                            case NETWORK_ERROR:
                                errorCode = QueryError.NETWORK_ERROR;
                                break;
                            case INQUIRY_CODE_NOT_FOUND_ERROR:
                                errorCode = QueryError.QUERY_CODE_NOT_FOUND;
                                break;
                            case INQUIRY_CODE_CHANGED_ERROR:
                                errorCode = QueryError.QUERY_CODE_CHANGED;
                                break;
                            case INCORRECT_INQUIRY_CODE_ERROR:
                                errorCode = QueryError.QUERY_CODE_INCORRECT;
                                break;
                            case OPERATOR_BUSY_ERROR:
                                errorCode = QueryError.OPERATOR_BUSY_ERROR;
                                break;
                            case SIM_NOT_READY:
                                errorCode = QueryError.SIM_NOT_READY;
                                break;
                            default:
                                break;
                        }
                    }

                    // The message carries slotId, queryType 1, the error ordinal and text, and the
                    // operator info as JSON or null. A JSONException is swallowed, so the fields
                    // already put are still sent.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("slotId", slotId);
                        obj.put("queryType", 1);
                        // The ordinal is what receivers decode, e.g. QUERY_CODE_INCORRECT yields
                        // 7.
                        obj.put("errorCode", errorCode.ordinal());
                        obj.put("errorMsg", errorCode.getMessage());
                        obj.put("operatorInfo", operatorInfo != null ? operatorInfo.toJson() : null);
                    } catch (JSONException e) {
                    }
                    notifyResult(obj.toString());

                }
            });
        } else if (type == 2) {
            final int slotId = toSlotId(slot);

            // Type 2 also refuses while a usage query is running, since success ends by starting
            // one. queryWithListener then separately checks for a running operator-info query.
            if (TrafficPackageManager.getInstance().getTrafficAccount(slotId).isQuerying()) {
                return QueryError.LAST_QUERY_NOT_FINISH.ordinal();
            }
            return queryWithListener(slotId, new ResultListener() {
                @Override
                public void onResult(int resultSlotId, OperatorInfo operatorInfo, QueryResult queryResult) {
                    // A successful query still fails here unless the info has a province, then an
                    // operator and a brand, checked in that order. For example, info with a
                    // province but no brand reports BRAND_NOT_FOUND.
                    if (queryResult.isOK()) {
                        QueryError errorCode;
                        if (operatorInfo == null) {
                            errorCode = QueryError.UNKNOWN_ERROR;
                        } else if (TextUtils.isEmpty(operatorInfo.province)) {
                            errorCode = QueryError.PROVINCE_NOT_FOUND;
                        } else if (TextUtils.isEmpty(operatorInfo.operator) || TextUtils.isEmpty(operatorInfo.brand)) {
                            errorCode = QueryError.BRAND_NOT_FOUND;
                        } else {
                            errorCode = QueryError.OK;
                        }
                        if (errorCode == QueryError.OK) {
                            if (operatorInfo != null) {

                                if (!TextUtils.isEmpty(operatorInfo.province)) {
                                    isPassAllowed(slotId, operatorInfo.province);
                                }
                                //保存brand
                                if (!TextUtils.isEmpty(operatorInfo.brand)) {
                                    isPassEnabled(slotId, operatorInfo.brand);
                                    //保存查询指令
                                    PackageInfo3 pkgInfo = operatorInfo.getPackageInfo(operatorInfo.brand);
                                    if (pkgInfo != null) {
                                        String passCode = pkgInfo.inquiryCode;
                                        if (!TextUtils.isEmpty(passCode)) {
                                            setPassEnabled(slotId, passCode);
                                        }
                                    }
                                }
                            }
                            // 记下运营商信息，随后的流量查询结果会一并上报
                            SlotListener slotListener = null;
                            // When release has set slotListeners to null or no listener matches
                            // this slot id, the info is not parked, and startQuery still runs.
                            if (slotListeners != null) {
                                for (SlotListener sl : slotListeners) {
                                    if (sl.slotId == slotId) {
                                        slotListener = sl;
                                        break;
                                    }
                                }
                            }
                            if (slotListener != null) {
                                slotListener.pendingInfo = operatorInfo;
                            }
                            // Runs after the saves above because startQuery rechecks brand and
                            // province through getPassJson and getPassName, which now return the
                            // values just stored.
                            startQuery(slotId);
                        } else {
                            // A failed content check is reported at once with queryType 2, and no
                            // usage query starts.
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("slotId", slotId);
                                obj.put("queryType", 2);
                                obj.put("errorCode", errorCode.ordinal());
                                obj.put("errorMsg", errorCode.getMessage());
                                obj.put("operatorInfo", operatorInfo != null ? operatorInfo.toJson() : null);
                            } catch (JSONException e) {
                            }
                            notifyResult(obj.toString());
                        }
                    } else {
                        // The query itself failed. This is the same SMS-to-QueryError mapping as
                        // in type 1, reported with queryType 2.
                        QueryError errorCode = QueryError.UNKNOWN_ERROR;
                        if (queryResult.getQueryType() == com.opera.max.core.traffic_package.QueryType.SMS) {
                            switch ((SmsPackageQuery.SmsQueryError) queryResult) {
                                case NO_ERROR:
                                    errorCode = QueryError.OK;
                                    break;
                                case RECV_SMS_TIMEOUT_ERROR:
                                    errorCode = QueryError.RECV_SMS_ERROR;
                                    break;
                                case SEND_SMS_ERROR:
                                    errorCode = QueryError.SEND_SMS_ERROR;
                                    break;
                                case NOT_SUPPORT_ERROR:
                                case SERVER_ERROR:
                                case CONTENT_ERROR:
                                    errorCode = QueryError.SERVER_ERROR;
                                    break;
                                case NETWORK_ERROR:
                                    errorCode = QueryError.NETWORK_ERROR;
                                    break;
                                case INQUIRY_CODE_NOT_FOUND_ERROR:
                                    errorCode = QueryError.QUERY_CODE_NOT_FOUND;
                                    break;
                                case INQUIRY_CODE_CHANGED_ERROR:
                                    errorCode = QueryError.QUERY_CODE_CHANGED;
                                    break;
                                case INCORRECT_INQUIRY_CODE_ERROR:
                                    errorCode = QueryError.QUERY_CODE_INCORRECT;
                                    break;
                                case OPERATOR_BUSY_ERROR:
                                    errorCode = QueryError.OPERATOR_BUSY_ERROR;
                                    break;
                                case SIM_NOT_READY:
                                    errorCode = QueryError.SIM_NOT_READY;
                                    break;
                                default:
                                    break;
                            }
                        }
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("slotId", slotId);
                            obj.put("queryType", 2);
                            obj.put("errorCode", errorCode.ordinal());
                            obj.put("errorMsg", errorCode.getMessage());
                            obj.put("operatorInfo", operatorInfo != null ? operatorInfo.toJson() : null);
                        } catch (JSONException e) {
                        }
                        notifyResult(obj.toString());
                    }
                }
            });
        } else {
            return QueryError.INVALID_QUERY_TYPE.ordinal();
        }
    }

    /**
     * Checks slot, callback, stored brand, stored province and a running usage query, in that
     * order, and returns the first failure's ordinal. For example, a slot with neither brand nor
     * province gets BRAND_NOT_FOUND. Otherwise it posts the listener registration and the request
     * through runOnThread and returns OK before any result exists.
     */
    final int startQuery(int slot) {
        final int slotId = toSlotId(slot);
        if (slotId < 0) {
            return QueryError.INVALID_SLOT_ID.ordinal();
        } else if (callback == null) {
            return QueryError.CALLBACK_NOT_FOUND.ordinal();
        } else if (TextUtils.isEmpty(getPassJson(slot))) {
            return QueryError.BRAND_NOT_FOUND.ordinal();
        } else if (TextUtils.isEmpty(getPassName(slot))) {
            return QueryError.PROVINCE_NOT_FOUND.ordinal();
        } else if (TrafficPackageManager.getInstance().getTrafficAccount(slotId).isQuerying()) {
            return QueryError.LAST_QUERY_NOT_FINISH.ordinal();
        }

        ThreadUtils.runOnThread(new Runnable() {
            @Override
            public void run() {
                // The forwarder is added before requestQuery so a usage value saved for this
                // request finds it registered.
                TrafficPackageManager.getInstance().addUsageListener(slotId, new ResultForwarder(QueryManager.this));
                TrafficPackageManager.getInstance().requestQuery(slotId, true);
            }
        }, "QueryManager");
        return QueryError.OK.ordinal();
    }

    // 在主线程上查询运营商信息，结果交给listener处理
    private int queryWithListener(int slot, final ResultListener listener) {
        final int slotId = toSlotId(slot);
        if (slotId < 0) {
            return QueryError.INVALID_SLOT_ID.ordinal();
        } else if (callback == null) {
            return QueryError.CALLBACK_NOT_FOUND.ordinal();
        } else if (TrafficPackageManager.getInstance().getTrafficAccount(slotId).isOperatorQuerying()) {
            return QueryError.LAST_QUERY_NOT_FINISH.ordinal();
        }

        // Province and brand are read on the calling thread before posting, and the main-thread
        // query uses these captured values.
        final String province = PhoneAreaCode.regionOrDefault(slotId);
        final String brand = OperatorUtils.getOperatorName(slotId);
        String cp = OperatorUtils.getDefaultPackageName(brand);
        // OK is returned as soon as the work is posted. The outcome, including the CT case,
        // arrives only through notifyResult or the listener.
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // CT不进行查询，直接上报未知错误
                if (TrafficPackageManager.getInstance().getTrafficAccount(slotId).getQueryType() == QueryType.CT) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("slotId", slotId);
                        obj.put("queryType", 1);
                        obj.put("errorCode", QueryError.UNKNOWN_ERROR.ordinal());
                        obj.put("errorMsg", QueryError.UNKNOWN_ERROR.getMessage());
                        obj.put("operatorInfo", null);
                    } catch (JSONException e) {
                    }
                    notifyResult(obj.toString());
                } else {
                    TrafficPackageManager.getInstance().getTrafficAccount(slotId).queryOperatorInfo(province, brand, listener);
                }
            }
        });
        return QueryError.OK.ordinal();
    }

    /**
     * Runs asynchronously; an unknown slot is ignored without any error.
     */
    @Override
    public final void setPassName(int slot, final String name) {
        final int slotId = toSlotId(slot);
        if (slotId >= 0) {
            ThreadUtils.runOnThread(new Runnable() {
                @Override
                public void run() {
                    TrafficPackageManager.getInstance().getTrafficAccount(slotId).setPassName(name);
                }
            }, "QueryManager");
        }
    }

    /**
     * Runs asynchronously; an unknown slot is ignored without any error.
     */
    @Override
    public final void setPassId(int slot, final String id) {
        final int slotId = toSlotId(slot);
        if (slotId >= 0) {
            ThreadUtils.runOnThread(new Runnable() {
                @Override
                public void run() {
                    TrafficPackageManager.getInstance().getTrafficAccount(slotId).setPassId(id);
                }
            }, "QueryManager");
        }
    }

    /**
     * Does nothing while started. Otherwise it builds one SlotListener per slot id from
     * CoreSettings and registers each with TrafficPackageManager, keeping an existing array if one
     * is present. Because the constructor already calls it, a further call has effect only after
     * release.
     */
    @Override
    public final synchronized void reset() {
        if (started) {
            return;
        }

        if (slotListeners == null) {
            int[] slotIds = CoreSettings.getInstance().getSlotIds();
            slotListeners = new SlotListener[slotIds.length];
            for (int i = 0; i < slotIds.length; ++i) {
                slotListeners[i] = new SlotListener(this, slotIds[i]);
                TrafficPackageManager.getInstance().addListener(slotIds[i], slotListeners[i]);
            }
        }

        started = true;
    }

    @Override
    public final synchronized void release() {
        if (!started) {
            return;
        }

        // Cancels work posted under the same "QueryManager" name used by the ThreadUtils calls
        // above, then unregisters each slot listener. The array is dropped so the next reset
        // builds fresh listeners.
        ThreadUtils.cancelAllOn("QueryManager");

        if (slotListeners != null) {
            for (SlotListener sl : slotListeners) {
                TrafficPackageManager.getInstance().removeListener(sl.slotId, sl);
            }
        }
        slotListeners = null;

        started = false;
    }

    // 单卡时只接受0号卡槽，双卡时接受0和1
    private static int toSlotId(int slot) {
        // Any other slot maps to -1, which every caller treats as an invalid slot.
        if (CoreSettings.getInstance().isSingleSim()) {
            if (slot == 0) {
                return CoreSettings.SINGLE_SLOT_ID;
            }
        } else {
            switch (slot) {
                case 0:
                    return CoreSettings.FIRST_SLOT_ID;
                case 1:
                    return CoreSettings.SECOND_SLOT_ID;
            }
        }
        return -1;
    }

    /**
     * Every JSON report from this class and from SlotListener ends here. An empty message or a
     * missing callback drops it without notice.
     */
    final void notifyResult(String message) {
        if (!TextUtils.isEmpty(message) && callback != null) {
            callback.onQueryMessage(message);
        }
    }
}
