/*
 * Caches the text views of one order-record row and the fragment used for lookups, so recycled
 * rows skip findViewById.
 */
package com.opera.max.ui.v5.trafficsell;

import android.widget.TextView;

final class RecordViewHolder {
	TextView dateView;

	TextView statusView;

	TextView titleView;

	TextView phoneView;

	TextView amountView;

	TextView paymentView;

	TextView activityTitleView;

	final SellOrderRecordFragment owner;

	RecordViewHolder(SellOrderRecordFragment fragment) {
		owner = fragment;
	}
}
