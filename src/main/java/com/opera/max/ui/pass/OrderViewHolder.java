/*
 * Caches the text views of one purchased-order row, so PassListAdapter2 can rebind a recycled row
 * without repeating findViewById lookups. The adapter creates one holder per newly inflated row,
 * stores it as the row's tag and reads it back when Android hands the row in again.
 */
package com.opera.max.ui.pass;

import android.view.View;
import android.widget.TextView;

import com.opera.max.R;

final class OrderViewHolder {

    TextView nameView;
    TextView statusView;
    /**
     * PassListAdapter2 only sets the colour of the period, data, expiry label, remaining and usage
     * views; it sets no text on them.
     */
    TextView periodView;
    TextView carrierView;
    TextView dataView;
    TextView priceView;
    TextView expiryLabelView;
    TextView startDateView;
    TextView remainingView;
    TextView endDateView;
    TextView usageView;
    TextView orderIdView;
    TextView extraView;

    final PassListAdapter2 adapter;

    /**
     * convertView must be the inflated acquire_my_pass row; a missing id leaves its field null,
     * and getView then fails when it recolours that view.
     */
    public OrderViewHolder(PassListAdapter2 adapter, View convertView) {
        this.adapter = adapter;
        nameView = (TextView) convertView.findViewById(R.id.pss_pass_name);
        statusView = (TextView) convertView.findViewById(R.id.pass_status);
        periodView = (TextView) convertView.findViewById(R.id.pss_pass_period);
        carrierView = (TextView) convertView.findViewById(R.id.pss_pass_carrier);
        dataView = (TextView) convertView.findViewById(R.id.pss_pass_data);
        priceView = (TextView) convertView.findViewById(R.id.pass_price);
        expiryLabelView = (TextView) convertView.findViewById(R.id.pss_pass_expiry_label);
        startDateView = (TextView) convertView.findViewById(R.id.pss_pass_start_date);
        remainingView = (TextView) convertView.findViewById(R.id.pss_pass_remaining_days);
        endDateView = (TextView) convertView.findViewById(R.id.pss_pass_end_date);
        usageView = (TextView) convertView.findViewById(R.id.pss_pass_usage);
        orderIdView = (TextView) convertView.findViewById(R.id.pss_pass_order);
        extraView = (TextView) convertView.findViewById(R.id.pss_pass_extra);
    }

}
