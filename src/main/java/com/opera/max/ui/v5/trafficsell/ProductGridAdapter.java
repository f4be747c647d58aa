/*
 * Feeds SellMainFragment's product grid with Product items and sizes the grid so all rows show at
 * once. Each cell shows the title, the current price and, when discounted, the original price. A
 * click builds a SellProduct from the product, the fragment's operator text and selected contact,
 * and switches to a PaymentFragment for it. notifyDataSetChanged is overridden to recompute the
 * grid height from one measured cell, so every data change also resizes the grid.
 */
package com.opera.max.ui.v5.trafficsell;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.purchase.Product;
import com.opera.max.core.util.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;

final class ProductGridAdapter extends BaseAdapter {

    final SellMainFragment fragment;
    private final LayoutInflater inflater;
    private List<Product> items = new ArrayList<Product>();

    public ProductGridAdapter(SellMainFragment mainFragment) {
        this.fragment = mainFragment;
        // Reads the fragment's activity, so the adapter must be created while the fragment is
        // attached.
        inflater = LayoutInflater.from(this.fragment.getActivity());

    }

    /**
     * Null or empty lists are ignored and the grid keeps its items; a new list is kept by
     * reference and triggers the resize.
     */
    public final void setItems(List<Product> items) {
        if (items != null && items.size() > 0) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (getCount() != 0) {
            // Grid height: rows of three items plus the spacing between rows
            int count = getCount() / 3;
            // Rounds up, for example 7 items give 7 / 3 = 2 full rows plus one for the remainder,
            // so 3 rows.
            if (getCount() % 3 != 0) {
                count++;
            }

            // measure(0, 0) passes UNSPECIFIED for both dimensions, and every cell is taken to be
            // as tall as cell 0.
            View view = getView(0, null, fragment.productGrid);
            view.measure(0, 0);
            // For example, 3 rows of 100px with 10px spacing give 300 + 10 * 2 = 320px.
            int height = view.getMeasuredHeight() * count;
            if (count > 0) {
                height += fragment.getResources().getDimensionPixelSize(
                        SellUtils.getDimenRes("v5_sell_gridview_vertical_padding"))
                        * (count - 1);
            }

            ViewGroup.LayoutParams params = fragment.productGrid.getLayoutParams();
            params.height = height;
            fragment.productGrid.setLayoutParams(params);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        final ProductViewHolder holder;

        if (convertView == null) {
            holder = new ProductViewHolder(this);

            convertView = inflater.inflate(SellUtils.getLayoutRes("v5_sell_product_item_view"), null);
            holder.packageNameView = (TextView) convertView.findViewById(SellUtils.getIdRes("v5_sell_product_package_name"));
            holder.discountPriceView = (TextView) convertView.findViewById(SellUtils.getIdRes("v5_sell_product_discount_price"));
            holder.originalPriceView = (SellDiscountTextView) convertView
                    .findViewById(SellUtils.getIdRes("v5_sell_product_original_price"));
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        final Product product = items.get(position);

        holder.packageNameView.setText(product.title);
        holder.discountPriceView.setText(SellUtils.formatYuan(product.fee));
        holder.originalPriceView.setText(SellUtils.formatYuan(product.originalPrice));

        // A fee at or above the original price hides the original price; the else branch is needed
        // because a recycled cell may have been hidden.
        if (product.fee >= product.originalPrice) {
            holder.originalPriceView.setVisibility(View.GONE);
        } else {
            holder.originalPriceView.setVisibility(View.VISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Clicks are ignored once the main fragment is no longer active.
                if (holder.adapter.fragment.isActive()) {
                    StatAgentManager.getInstance().trackEvent(AnalyticsEvent.SELL_CHOICE_TRAFFIC_PACKAGE.name());
                    // Operator text and selectedContact are read at click time, so the order uses
                    // whatever is selected then; selectedContact must be non-null here.
                    SellProduct prod = new SellProduct(product, holder.adapter.fragment.operatorText.getText().toString(),
                            holder.adapter.fragment.selectedContact.phone);
                    prod.setName(holder.adapter.fragment.selectedContact.name);
                    // prod is never null here, so newInstance always returns a fragment.
                    PaymentFragment fragmnet = PaymentFragment.newInstance(prod);
                    SellBaseFragment.switchFragment(holder.adapter.fragment, fragmnet);
                }
            }
        });

        return convertView;
    }
}
