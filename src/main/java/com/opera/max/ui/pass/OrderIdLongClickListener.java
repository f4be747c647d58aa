/*
 * Copies the text of a long-pressed order id view to the system clipboard as plain text and shows
 * a toast. It uses the context of the PassListAdapter2 that attaches one shared instance to every
 * row's order id view.
 */
package com.opera.max.ui.pass;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.util.ReplaceableToast;

final class OrderIdLongClickListener implements View.OnLongClickListener {

    final PassListAdapter2 adapter;

    OrderIdLongClickListener(PassListAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View v) {
        // Views other than TextViews return false, leaving the long press to other handlers.
        if (v instanceof TextView) {
            ClipboardManager clipboard = (ClipboardManager) adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("pass orderID", ((TextView) v).getText());
            clipboard.setPrimaryClip(clip);
            ReplaceableToast.makeText(adapter.context, adapter.context.getString(R.string.DREAM_VPN_V5_0_TAP_AND_HOLD_TO_COPY_ORDER_ID), 2000);
            // Returning true consumes the long press, so no further long-click handling happens.
            return true;
        }
        return false;
    }

}
