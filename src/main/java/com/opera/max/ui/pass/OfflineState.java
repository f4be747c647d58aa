/*
 * Used when the carrier check fails: it empties the list, sets a one-line text as the empty view
 * and disables pull-to-refresh.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.util.Carrier;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.ui.pulltorefresh.PullMode;

final class OfflineState implements ListState {
    final PassListAdapter owner;

    OfflineState(PassListAdapter passListAdapter) {
        this.owner = passListAdapter;
    }

    @Override
    public final void onDetach() {
    }

    @Override
    public final void reset() {
        this.owner.items.clear();
    }

    @Override
    public final void attachView(Context context) {
        // The settings are loaded before the carrier name is read from them.
        CoreSettings.load();
        // A carrier name that parses to UNKNOWN gives the no-mobile-data hint; any known carrier
        // gives the other hint.
        int messageId = DeviceInfo.parseCarrierType(CoreSettings.getCarrierName()) == Carrier.UNKNOWN ? R.string.v2_web_pass_manage_list_nomobiledata_hint : R.string.v2_web_pass_manage_list_nowificellulared_hint;
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        textView.setSingleLine();
        textView.setText(context.getString(messageId));
        textView.setGravity(Gravity.CENTER);
        // No click listener is set on this text, so the offline notice does not react to taps.
        this.owner.listView.setEmptyView(textView);
        this.owner.listView.setMode(PullMode.DISABLED);
    }
}
