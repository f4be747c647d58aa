/*
 * Describes one purchase order, built either locally through create or from a JSON object found in
 * a server response or in the saved orders file. The JSON constructor never throws. A malformed
 * object yields an order with a null trade number, which callers drop, and the reader is left
 * positioned after that object. Equality uses only the trade number, which is how PassStore
 * matches local orders against server orders.
 */
package com.opera.max.core.update;

import android.text.TextUtils;
import android.util.JsonReader;

import com.opera.max.core.util.JsonStrings;

public final class PendingOrder {
    public final long obsoleteTime;
    public final String operator;
    public final String passId;
    public final long purchaseTime;
    public final long updateTime;
    public final String tradeNo;
    public final String title;
    public final String desc;
    public final double fee;
    public final int statusCode;
    public final int pssStatusCode;
    public final String payType;

    /**
     * updateTime is set to purchaseTime, and the private constructor fixes statusCode at 10 and
     * pssStatusCode at 1.
     */
    public static PendingOrder create(String passId, String tradeNo, String title, String desc, String operator, double fee, String payType, long purchaseTime, long obsoleteTime) {
        return new PendingOrder(passId, tradeNo, title, desc, operator, fee, payType, purchaseTime, purchaseTime, obsoleteTime);
    }

    private PendingOrder(String passId, String tradeNo, String title, String desc, String operator, double fee, String payType, long purchaseTime, long updateTime, long obsoleteTime) {
        this.passId = passId;
        this.tradeNo = tradeNo;
        this.title = title;
        this.desc = desc;
        this.operator = operator;
        this.fee = fee;
        this.statusCode = 10;
        this.pssStatusCode = 1;
        this.payType = payType;
        this.purchaseTime = purchaseTime;
        this.updateTime = updateTime;
        this.obsoleteTime = obsoleteTime;
    }

    /**
     * Fields missing from the object keep their defaults: null strings, a fee of 0, status codes
     * of -1 and times of 0. Unknown keys are skipped.
     */
    PendingOrder(JsonReader reader) {
        String passId = null;
        String tradeNo = null;
        String title = null;
        String desc = null;
        String operator = null;
        double fee = 0;
        int statusCode = -1;
        int pssStatusCode = -1;
        String payType = null;
        long purchaseTime = 0;
        long updateTime = 0;
        long obsoleteTime = 0;
        // Tells the error path whether an object was opened, and so whether its remaining members
        // still need skipping.
        boolean inObject = false;
        try {
            reader.beginObject();
            inObject = true;
            while (reader.hasNext()) {
                String nextName = reader.nextName();
                if (nextName.equals("passid")) {
                    passId = JsonStrings.readString(reader);
                } else if (nextName.equals("trade_no")) {
                    tradeNo = JsonStrings.readString(reader);
                } else if (nextName.equals("title")) {
                    title = JsonStrings.readString(reader);
                } else if (nextName.equals("desc")) {
                    desc = JsonStrings.readString(reader);
                } else if (nextName.equals("operator")) {
                    operator = JsonStrings.readString(reader);
                } else if (nextName.equals("pay_type")) {
                    payType = JsonStrings.readString(reader);
                } else if (nextName.equals("fee")) {
                    fee = reader.nextDouble();
                } else if (nextName.equals("order_status_code")) {
                    statusCode = reader.nextInt();
                } else if (nextName.equals("pss_status_code")) {
                    pssStatusCode = reader.nextInt();
                } else if (nextName.equals("purchase_time")) {
                    // Times are read as whole numbers and multiplied by 1000 before they are
                    // stored, so 1500 becomes 1500000.
                    purchaseTime = reader.nextLong() * 1000;
                } else if (nextName.equals("update_time")) {
                    updateTime = reader.nextLong() * 1000;
                } else if (nextName.equals("obsolete_time")) {
                    obsoleteTime = reader.nextLong() * 1000;
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
            // An unreadable order is dropped like one without trade_no. The value that failed and
            // the rest of the order are skipped, so the next order is read from its start.
            tradeNo = null;
            try {
                reader.skipValue();
                // If beginObject itself failed, the value was not an object, and the single
                // skipValue above has already consumed it.
                if (inObject) {
                    while (reader.hasNext()) {
                        reader.nextName();
                        reader.skipValue();
                    }
                    reader.endObject();
                }
            } catch (Exception e2) {
            }
        }
        this.passId = passId;
        this.tradeNo = tradeNo;
        this.title = title;
        this.desc = desc;
        this.operator = operator;
        this.fee = fee;
        this.statusCode = statusCode;
        this.pssStatusCode = pssStatusCode;
        this.payType = payType;
        this.purchaseTime = purchaseTime;
        this.updateTime = updateTime;
        this.obsoleteTime = obsoleteTime;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PendingOrder)) {
            return false;
        }
        PendingOrder pendingOrder = (PendingOrder) other;
        // TextUtils.equals treats two null trade numbers as equal, so any two orders that could
        // not be read compare equal.
        return TextUtils.equals(this.tradeNo, pendingOrder.tradeNo);
    }
}
