/*
 * Supplies the rows of PaymentFragment's payment list: a fixed list of two entries, Alipay then
 * WeChat, built once in the constructor. Each row shows the method's name and icon. A click
 * forwards the method to PaymentFragment.onPaymentMethodClick, which decides whether the click is
 * accepted.
 */
package com.opera.max.ui.v5.trafficsell;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.opera.max.core.purchase.PayType;

import java.util.ArrayList;
import java.util.List;

final class PaymentMethodAdapter extends BaseAdapter {
    private final List<PaymentMethod> methods;
    final PaymentFragment fragment;
    private final LayoutInflater inflater;

    public PaymentMethodAdapter(PaymentFragment paymentFragment) {
        fragment = paymentFragment;
        // Reads the fragment's activity, so the adapter must be created while the fragment is
        // attached.
        inflater = LayoutInflater.from(fragment.getActivity());
        methods = new ArrayList<PaymentMethod>();
        methods.add(new PaymentMethod(this.fragment, SellUtils.getStringRes("v5_sell_alipay"), SellUtils.getDrawableRes("sell_ic_alipay"),
                PayType.ALIPAY));
        methods.add(new PaymentMethod(this.fragment, SellUtils.getStringRes("v5_sell_weixin_pay"), SellUtils
                .getDrawableRes("sell_ic_weixin"), PayType.WEIXIN));
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return methods.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position, not the PaymentMethod; the methods list is reachable only inside
        // this adapter.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // A recycled row keeps its views; name, icon and click listener are rebound below for
            // every position.
            convertView = inflater.inflate(SellUtils.getLayoutRes("v5_sell_payment_item"), null);
        }

        final PaymentMethod method = methods.get(position);

        TextView nameTextView = (TextView) convertView.findViewById(SellUtils.getIdRes("v5_sell_payment_name"));
        nameTextView.setText(method.nameRes);

        ImageView logoImageView = (ImageView) convertView.findViewById(SellUtils.getIdRes("v5_sell_payment_logo"));
        logoImageView.setImageResource(method.iconRes);

        // The listener is replaced on each bind, so a recycled row never forwards the method of
        // its earlier position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PaymentFragment.onPaymentMethodClick(fragment, method);
            }
        });

        return convertView;
    }
}
