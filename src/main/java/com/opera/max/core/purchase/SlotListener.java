/*
 * Turns package query results for one slot into JSON status messages sent through its
 * QueryManager's notifyResult. QueryManager creates one per slot in reset and registers it with
 * TrafficPackageManager. For query type 2 it stores operator info in pendingInfo before starting
 * the usage query. The next reported result then carries that info and is labelled queryType 2;
 * otherwise it is labelled 0.
 */
package com.opera.max.core.purchase;

import com.opera.max.core.traffic_package.PackageInfo2;
import com.opera.max.core.traffic_package.QueryResult;
import com.opera.max.core.traffic_package.QueryType;
import com.opera.max.core.traffic_package.TrafficPackageListener;
import com.opera.max.core.traffic_package.OperatorInfo;
import com.opera.max.core.traffic_package.sms.SmsPackageQuery;
import com.opera.max.core.traffic_package.store.QueryReason;

import org.json.JSONException;
import org.json.JSONObject;

final class SlotListener implements TrafficPackageListener {
    final QueryManager owner;
    final int slotId;
    /**
     * Set by QueryManager's type 2 flow; consumed and cleared by the next result that passes the
     * filter in onQueryResult.
     */
    OperatorInfo pendingInfo;

    SlotListener(QueryManager owner, int slotId) {
        this.owner = owner;
        this.slotId = slotId;
    }

    @Override
    public final void onQueryResult(int resultSlotId, PackageInfo2 pkgInfo, QueryResult result, QueryReason reason) {
        // Results flagged isApiOrderNotSupported, and those whose reason is not a package query,
        // are dropped before any message and leave pendingInfo untouched.
        if (result.isApiOrderNotSupported() || !reason.isPkgQuery()) {
            return;
        }
        QueryError errorCode = QueryError.UNKNOWN_ERROR;
        // This is the same mapping as in QueryManager: results of a non-SMS type, and unlisted SMS
        // values, stay UNKNOWN_ERROR.
        if (result.getQueryType() == QueryType.SMS) {
            switch ((SmsPackageQuery.SmsQueryError) result) {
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

        // Starts from the package info's own JSON when present, so the status fields sit beside
        // its entries. The slotId written is this listener's own, not resultSlotId.
        JSONObject obj = pkgInfo != null ? pkgInfo.toJsonByName() : new JSONObject();
        try {
            obj.put("slotId", slotId);
            obj.put("errorCode", errorCode.ordinal());
            obj.put("errorMsg", errorCode.getMessage());

            // 有待上报的运营商信息时，本次结果属于第二种查询
            if (pendingInfo != null) {
                obj.put("queryType", 2);
                obj.put("operatorInfo", pendingInfo.toJson());
                pendingInfo = null;
            } else {
                obj.put("queryType", 0);
            }
        } catch (JSONException e) {
        }
        owner.notifyResult(obj.toString());
    }
}
