/*
 * Holds the two text views of one dropdown row, together with the adapter that owns the row.
 */
package com.opera.max.ui.v5.trafficsell;

import android.widget.TextView;

final class SuggestionViewHolder {
    TextView primaryText;
    TextView secondaryText;
    final PhoneAutoFillAdapter adapter;
    SuggestionViewHolder(PhoneAutoFillAdapter adapter) {
        this.adapter = adapter;
    }
}
