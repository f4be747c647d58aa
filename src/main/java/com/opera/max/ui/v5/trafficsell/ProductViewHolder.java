/*
 * Caches one grid cell's text views and the owning adapter, which the cell's click listener uses
 * to reach the main fragment.
 */
package com.opera.max.ui.v5.trafficsell;

import android.widget.TextView;

final class ProductViewHolder {
    TextView packageNameView;
    TextView discountPriceView;
    TextView originalPriceView;

    final ProductGridAdapter adapter;

    ProductViewHolder(ProductGridAdapter otherGridAdapter) {
        adapter = otherGridAdapter;
    }

}
