/*
 * Plain holder for one order as parsed by OrderListCallback and OrderQueryCallback; toString gives
 * a one-line dump of every field.
 */
package com.opera.max.core.purchase;

import java.util.Locale;

public final class Order {
	public String phone;
	public String title;
	public String desc;
	public double fee;
	public String status;
	public int statusCode;
	public String payType;
	public String tradeNo;
	public String timestamp;
	public String updateTimestamp;

	public String activityTitle;
	public String activityResultTitle;
	public String activityResultBody;

	/**
	 * The owning manager, set at construction and not read within this class.
	 */
	final PurchaseManager manager;

	public Order(PurchaseManager manager) {
		this.manager = manager;
	}

	@Override
	public final String toString() {
		// Uses the default locale, so fee goes through %f with six decimals (12.5 prints as
		// 12.500000), and the decimal separator may depend on the locale.
		return String.format(Locale.getDefault(),
				"phone:%s," +
						"title:%s," +
						"desc:%s," +
						"fee:%f," +
						"status:%s," +
						"trade_no:%s," +
						"pay_type:%s," +
						"timestamp:%s," +
						"update_timestamp:%s," +
						"activity_title:%s," +
						"activity_result_title:%s," +
						"activity_result_body:%s, " +
						"status_code:%d",
				phone, title, desc, fee, status, tradeNo, payType, timestamp, updateTimestamp,
				activityTitle, activityResultTitle, activityResultBody, statusCode);
	}
}
