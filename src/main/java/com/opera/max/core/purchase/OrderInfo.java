/*
 * Holds the details of one order as parsed from an order query response, along with the
 * OrderManager that created it.
 */
package com.opera.max.core.purchase;

import java.util.Locale;

public final class OrderInfo {
    public String activityResultBody;
    public String activityResultTitle;
    public String activityTitle;
    public String desc;
    public double fee;
    public long obsoleteTime;
    public String payType;
    public String phone;
    public long purchaseTime;
    public String status;
    public int statusCode;
    public String title;
    public String tradeNo;
    public long updateTimestamp;
    /**
     * Set once at construction; OrderManager passes itself in each time it builds an instance.
     */
    final OrderManager owner;

    public OrderInfo(OrderManager orderManager) {
        this.owner = orderManager;
    }

    @Override
    public final String toString() {
        // Formats with the default locale, so the fee's decimal separator can differ between
        // devices. obsoleteTime and owner are not included.
        return String.format(Locale.getDefault(), "phone:%s,title:%s,desc:%s,fee:%f,status:%s,trade_no:%s,pay_type:%s,purchase_time:%d,update_timestamp:%d,activity_title:%s,activity_result_title:%s,activity_result_body:%s, status_code:%d", new Object[]{this.phone, this.title, this.desc, Double.valueOf(this.fee), this.status, this.tradeNo, this.payType, Long.valueOf(this.purchaseTime), Long.valueOf(this.updateTimestamp), this.activityTitle, this.activityResultTitle, this.activityResultBody, Integer.valueOf(this.statusCode)});
    }
}
