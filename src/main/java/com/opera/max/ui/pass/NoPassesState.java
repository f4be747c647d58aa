/*
 * Shows a centred, clickable no-pass hint as the list's empty view and disables pull-to-refresh. A
 * tap reports onEmptyNoticeClicked to the adapter's listener, together with the frame that holds
 * the message.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.ui.pulltorefresh.PullMode;

final class NoPassesState implements ListState {
    private FrameLayout emptyLayout;
    final PassListAdapter owner;
    private TextView messageView;

    NoPassesState(PassListAdapter passListAdapter) {
        this.owner = passListAdapter;
    }

    @Override
    public final void onDetach() {
    }

    @Override
    public final void reset() {
        // With no items, the list falls back to the empty view set in attachView.
        this.owner.items.clear();
    }

    @Override
    public final void attachView(Context context) {
        // A new view tree is built on every attach and replaces the earlier empty view.
        this.messageView = new TextView(context);
        this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        this.messageView.setSingleLine();
        this.messageView.setText(Html.fromHtml(context.getString(R.string.v2_web_pass_manage_list_no_pass_error_hint)));
        this.messageView.setGravity(Gravity.CENTER);
        this.messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (NoPassesState.this.owner.listener != null) {
                    // The message's parent is emptyLayout, the FrameLayout it is added to below.
                    NoPassesState.this.owner.listener.onEmptyNoticeClicked((FrameLayout) view.getParent());
                }
            }
        });
        this.emptyLayout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        this.emptyLayout.addView(this.messageView, layoutParams);
        this.owner.listView.setEmptyView(this.emptyLayout);
        // Pulling is turned off here, unlike in the loaded and empty-passes states.
        this.owner.listView.setMode(PullMode.DISABLED);
    }
}
