/*
 * Lists the user's pass orders, one row per PendingOrder, showing status, name, carrier, price,
 * dates and order id. The adapter keeps its own copy of the order list, replaced wholesale through
 * setPasses, and recycles rows through an OrderViewHolder stored as the view tag. Each bind first
 * picks a normal or greyed colour scheme, then maps the order's status codes to a label and
 * formats carrier, price and dates. The order id view gets a shared long-press listener that
 * copies the id to the clipboard.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.opera.max.R;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.update.PendingOrder;
import com.opera.max.core.util.Carrier;
import com.opera.max.core.util.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PassListAdapter2 extends BaseAdapter {

    /**
     * Colours are resolved once in the constructor: primary for the name, secondary for the
     * status, tertiary for the other fields, and the expired colour for every field of an expired
     * order.
     */
    private int primaryColor;
    private int secondaryColor;
    private int tertiaryColor;
    private int expiredColor;
    final Context context;
    private final LayoutInflater inflater;
    private List<PendingOrder> passes;
    /**
     * One listener instance serves every row because it only needs this adapter's context.
     */
    private View.OnLongClickListener longClickListener = new OrderIdLongClickListener(this);

    public PassListAdapter2(Context context, List<PendingOrder> passes) {
        // Java assertions are off unless enabled, so a null list normally surfaces as a
        // NullPointerException from the copy below.
        assert passes != null;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Copying keeps later changes to the caller's list from reaching the adapter without a
        // notify; setPasses copies the same way.
        this.passes = new ArrayList<>(passes);
        primaryColor = this.context.getResources().getColor(R.color.pss_purchase_item_primary_color);
        secondaryColor = this.context.getResources().getColor(R.color.pss_purchase_item_secondary_color);
        tertiaryColor = this.context.getResources().getColor(R.color.pss_purchase_item_tertiary_color);
        expiredColor = this.context.getResources().getColor(R.color.pss_purchase_item_disabled_color);
    }

    public final void setPasses(List<PendingOrder> passes) {
        // A null list throws here before anything changes; otherwise the copy replaces the old
        // data and notifyDataSetChanged makes the list rebind its rows.
        this.passes = new ArrayList<>(passes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return passes.size();
    }

    @Override
    public Object getItem(int position) {
        return passes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift when orders are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;

        if (convertView == null) {
            // With a null parent, the layout parameters of the XML root are not applied to the
            // row.
            convertView = inflater.inflate(R.layout.acquire_my_pass, null);
            holder = new OrderViewHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder stored when it was first inflated.
            holder = (OrderViewHolder) convertView.getTag();
        }

        PendingOrder order = passes.get(position);

        boolean isExpired = false;
        // statusCode 401 or pssStatusCode 3 or 4 marks an order expired; these same codes produce
        // the refund labels below, so refunded orders are the ones shown greyed.
        if (order.statusCode == 401 ||
                order.pssStatusCode == 3 ||
                order.pssStatusCode == 4) {
            isExpired = true;
        }

        // Every field is recoloured on each bind because rows are recycled; skipping one would
        // leave the previous order's colour on it.
        if (!isExpired) {
            holder.nameView.setTextColor(primaryColor);
            holder.statusView.setTextColor(secondaryColor);
            holder.periodView.setTextColor(tertiaryColor);
            holder.carrierView.setTextColor(tertiaryColor);
            holder.dataView.setTextColor(tertiaryColor);
            holder.priceView.setTextColor(tertiaryColor);
            holder.expiryLabelView.setTextColor(tertiaryColor);
            holder.startDateView.setTextColor(tertiaryColor);
            holder.remainingView.setTextColor(tertiaryColor);
            holder.endDateView.setTextColor(tertiaryColor);
            holder.usageView.setTextColor(tertiaryColor);
            holder.orderIdView.setTextColor(tertiaryColor);
        } else {
            holder.nameView.setTextColor(expiredColor);
            holder.statusView.setTextColor(expiredColor);
            holder.periodView.setTextColor(expiredColor);
            holder.carrierView.setTextColor(expiredColor);
            holder.dataView.setTextColor(expiredColor);
            holder.priceView.setTextColor(expiredColor);
            holder.expiryLabelView.setTextColor(expiredColor);
            holder.startDateView.setTextColor(expiredColor);
            holder.remainingView.setTextColor(expiredColor);
            holder.endDateView.setTextColor(expiredColor);
            holder.usageView.setTextColor(expiredColor);
            holder.orderIdView.setTextColor(expiredColor);
        }

        // Status strings come from the application context, while carrier and price strings use
        // the adapter's context.
        Context context = ApplicationEnvironment.getAppContext();
        String statusLabel;
        // Checks run in order and the first match wins: statusCode 10, 401 and 300 or 301 are
        // tested before pssStatusCode 3 or 4. For example, statusCode 301 with pssStatusCode 3
        // shows the success label, yet the row is still greyed because pssStatusCode 3 made it
        // expired.
        if (order.statusCode == 10) {
            statusLabel = context.getString(R.string.pss_status_pending);
        } else if (order.statusCode == 401) {
            statusLabel = context.getString(R.string.pss_status_refund);
        } else if (order.statusCode == 300 ||
                order.statusCode == 301) {
            statusLabel = context.getString(R.string.pss_status_success);
        } else if (order.pssStatusCode == 3) {
            statusLabel = context.getString(R.string.pss_status_refund_done);
        } else if (order.pssStatusCode == 4) {
            statusLabel = context.getString(R.string.pss_status_refund_ongoing);
        } else if (order.pssStatusCode == 1 ||
                order.statusCode == 200 ||
                order.statusCode == 201) {
            // pssStatusCode 1 or statusCode 200 or 201 share the pending label with statusCode 10,
            // but only after the refund checks above have failed.
            statusLabel = context.getString(R.string.pss_status_pending);
        } else if (order.statusCode == 100 ||
                order.statusCode == 101) {
            statusLabel = context.getString(R.string.pss_status_expired);
        } else if (order.statusCode == 400) {
            // A failed statusCode 400 is split by fee: a fee of 0 gives the free-failed label, any
            // other fee the purchase-failed label.
            if (order.fee == 0) {
                statusLabel = context.getString(R.string.pss_status_free_failed);
            } else {
                statusLabel = context.getString(R.string.pss_status_purchase_failed);
            }
        } else {
            // Any combination not matched above, for example statusCode 0 with pssStatusCode 0,
            // falls back to the generic failed label.
            statusLabel = context.getString(R.string.pss_status_failed);
        }
        holder.statusView.setText(statusLabel);

        holder.nameView.setText(order.title);

        // The operator string is resolved to a Carrier; anything other than the three recognised
        // carriers shows the unknown-operator label.
        Carrier carrier = DeviceInfo.carrierFromString(order.operator);
        if (carrier.isChinaMobile()) {
            holder.carrierView.setText(this.context.getString(R.string.pss_operator_cmcc));
        } else if (carrier.isChinaUnicom()) {
            holder.carrierView.setText(this.context.getString(R.string.pss_operator_cucc));
        } else if (carrier.isChinaTelecom()) {
            holder.carrierView.setText(this.context.getString(R.string.pss_operator_ctcc));
        } else {
            holder.carrierView.setText(this.context.getString(R.string.pss_operator_unknown));
        }

        // The fee is compared with 0 exactly; any other value is passed as the argument of the
        // price format string.
        if (order.fee == 0) {
            holder.priceView.setText(this.context.getString(R.string.pss_free_price));
        } else {
            holder.priceView.setText(this.context.getString(R.string.pss_order_price_label, order.fee));
        }

        // purchaseTime and obsoleteTime are epoch milliseconds for Date, formatted as
        // year/month/day in the device's default time zone; a new formatter is built on every
        // bind.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        holder.startDateView.setText(dateFormat.format(new Date(order.purchaseTime)));
        holder.endDateView.setText(dateFormat.format(new Date(order.obsoleteTime)));
        holder.orderIdView.setText(order.tradeNo);
        // Set on every bind so that recycled rows keep the copy-on-long-press behaviour.
        holder.orderIdView.setOnLongClickListener(longClickListener);

        return convertView;
    }
}
