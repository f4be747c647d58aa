/*
 * Backs the payment list with two fixed rows, Alipay first and then WeChat. Clicking a row starts
 * a purchase on behalf of the activity. It first clears the activity's earlier result and checks
 * that WeChat is available for that row. Then it creates an OrderManager with the activity as
 * listener and sends a PurchaseRequest2 built from the activity's passInfo. Finally it shows the
 * progress dialog, which the activity's onResult(int) dismisses.
 */
package com.opera.max.ui.v6.passsell;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.pay.WeixinHandler;
import com.opera.max.core.purchase.OrderManager;
import com.opera.max.core.purchase.PayType2;
import com.opera.max.core.purchase.PurchaseRequest2;
import com.opera.max.core.util.FragmentUtils;
import com.opera.max.core.util.ReplaceableToast;

import java.util.ArrayList;
import java.util.List;

final class PayOptionAdapter extends BaseAdapter {
    final PassSellMainActivity activity;

    private final LayoutInflater inflater;
    private final List<PayOption> options;

    public PayOptionAdapter(PassSellMainActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);

        this.options = new ArrayList<>();
        this.options.add(new PayOption(activity, R.string.twopages_buttonPayWithAlipay,
                R.drawable.pay_dialog_button_icon_alipay, PayType2.alipay));
        this.options.add(new PayOption(activity, R.string.twopages_buttonPayWithWechat,
                R.drawable.pay_dialog_button_icon_wechat, PayType2.weixin));
        notifyDataSetChanged();
    }

    // implements Adapter
    @Override
    public final int getCount() {
        return options.size();
    }

    // implements Adapter
    @Override
    public final Object getItem(int position) {
        // Returns the position itself, not the PayOption. Callers cannot get the option from the
        // adapter through this method.
        return position;
    }

    // implements Adapter
    @Override
    public final long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    // implements Adapter
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            // Rows are inflated without a parent, and recycled rows are rebound below. The click
            // listener is replaced on every bind, so it always refers to the current position's
            // option.
            itemView = inflater.inflate(R.layout.v6_pay_item, null);
        }

        final PayOption option = options.get(position);

        TextView title = (TextView)itemView.findViewById(R.id.pay_button_view);
        title.setText(option.nameRes);

        ImageView icon = (ImageView)itemView.findViewById(R.id.pay_button_icon);
        icon.setImageResource(option.iconRes);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The earlier result is cleared before the checks, so even an aborted tap makes
                // finish() return 1002 instead of a stale outcome.
                activity.result = null;
                if (activity.passInfo == null || option == null) {
                    return;
                }

                if (option.paymentType.equals(PayType2.weixin)) {
                    WeixinHandler.getInstance();
                    if (!WeixinHandler.isAvailable()) {
                        ReplaceableToast.show(activity, R.string.v6_no_weixin_installed);
                        return;
                    }
                }

                // Each tap creates a new manager and stores it on the activity. Saved state and
                // retries then use this latest one.
                activity.payTask = new OrderManager();
                activity.payTask.setListener(activity);

                PurchaseRequest2 request = new PurchaseRequest2();
                request.passId = activity.passInfo.passId;
                request.payType = option.paymentType;
                request.couponId = activity.passInfo.couponId;
                request.receiverNo = activity.passInfo.receiverNo;
                activity.payTask.startPurchase(request, activity);

                FragmentUtils.showDialog(activity.getFragmentManager(), activity.progressDialog, "", true);
            }
        });

        return itemView;
    }
}
