/*
 * Feeds the order-record list of SellOrderRecordFragment. The fragment pushes pages of Order
 * objects in through replaceRecords and appendRecords. getView binds each order to a row through a
 * RecordViewHolder, turning payType, statusCode and the activity texts into labels, colors and
 * visibility. Strings and colors are looked up through the owning fragment.
 */
package com.opera.max.ui.v5.trafficsell;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.opera.max.core.purchase.Order;

import java.util.ArrayList;
import java.util.List;

final class OrderRecordAdapter extends BaseAdapter {
	private final LayoutInflater inflater;

	/**
	 * Starts empty; after replaceRecords it is the caller's own list, so later appends add to that
	 * list.
	 */
	private List<Order> records;

	/**
	 * Used for string and color lookup while binding rows.
	 */
	final SellOrderRecordFragment owner;

	public OrderRecordAdapter(SellOrderRecordFragment fragment) {
		owner = fragment;
		inflater = LayoutInflater.from(fragment.getActivity());
		records = new ArrayList<>();
	}

	/**
	 * Null or empty input changes nothing and does not refresh the view.
	 */
	public final void appendRecords(List<Order> insertRecords) {
		if (!SellUtils.isEmptyList(insertRecords)) {
			if (records == null) {
				records = insertRecords;
			} else {
				records.addAll(insertRecords);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * An empty or null page leaves the current records in place rather than clearing them.
	 */
	public final void replaceRecords(List<Order> newRecords) {
		if (!SellUtils.isEmptyList(newRecords)) {
			records = newRecords;
			notifyDataSetChanged();
		}
	}

	@Override
	public final int getCount() {
		return records.size();
	}

	@Override
	public final Object getItem(int pos) {
		// Returns the position, not the Order.
		return pos;
	}

	@Override
	public final long getItemId(int pos) {
		return pos;
	}

	@Override
	@SuppressLint("InflateParams")
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		RecordViewHolder holder;
		// A new row caches its seven text views in the holder tag; a recycled row takes them back
		// from the tag.
		if (convertView == null) {
			view = inflater.inflate(
					SellUtils.getLayoutRes("v5_sell_record_item_view"), null);
			holder = new RecordViewHolder(owner);
			holder.dateView = (TextView) view.findViewById(SellUtils
					.getIdRes("v5_sell_item_date"));
			holder.statusView = (TextView) view.findViewById(SellUtils
					.getIdRes("v5_sell_item_status"));
			holder.titleView = (TextView) view.findViewById(SellUtils
					.getIdRes("v5_sell_item_title"));
			holder.phoneView = (TextView) view.findViewById(SellUtils
					.getIdRes("v5_sell_item_phone"));
			holder.amountView = (TextView) view.findViewById(SellUtils
					.getIdRes("v5_sell_item_amount"));
			holder.paymentView = (TextView) view.findViewById(SellUtils
					.getIdRes("v5_sell_item_payment"));
			holder.activityTitleView = (TextView) view.findViewById(SellUtils
					.getIdRes("v5_sell_item_activity_title"));
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (RecordViewHolder) view.getTag();
		}
		Order record = records.get(position);
		holder.dateView.setText(record.timestamp);
		holder.statusView.setText(record.status);
		// The recharge label is prefixed directly to the title, with no separator.
		holder.titleView.setText(holder.owner.getString(SellUtils
				.getStringRes("v5_sell_recharge"))
				+ record.title);
		holder.phoneView.setText(record.phone);
		// For example, fee 12.5 shows as ¥12.5 and 3.0 shows as ¥3.
		holder.amountView.setText(SellUtils.formatYen(record.fee));
		// Only "alipay" and "weixin" set the payment text; any other payType clears paymentView.
		if (record.payType.equals("alipay")) {
			holder.paymentView.setText(holder.owner.getString(SellUtils
					.getStringRes("v5_sell_alipay")));
		} else if (record.payType.equals("weixin")) {
			holder.paymentView.setText(holder.owner.getString(SellUtils
					.getStringRes("v5_sell_weixin_pay")));
		} else {
			holder.paymentView.setText("");
		}
		// Status code 400 colors the status green; every other code uses gray.
		if (400 == record.statusCode) {
			holder.statusView.setTextColor(holder.owner.getResources()
					.getColor(SellUtils.getColorRes("sell_pay_status_green")));
		} else {
			holder.statusView.setTextColor(holder.owner.getResources()
					.getColor(SellUtils.getColorRes("sell_gray_21")));
		}
		// The line shows only when both activity texts are non-empty and are not the text "null".
		// For example, title "A" with body "B" shows as "A  B".
		if (SellOrderRecordFragment.isEmptyValue(record.activityResultTitle)
				|| SellOrderRecordFragment.isEmptyValue(record.activityResultBody)) {
			holder.activityTitleView.setVisibility(View.GONE);
		} else {
			holder.activityTitleView.setVisibility(View.VISIBLE);
			holder.activityTitleView.setText((new StringBuilder(
					record.activityResultTitle)).append("  ")
					.append(record.activityResultBody).toString());
		}
		return view;
	}
}
