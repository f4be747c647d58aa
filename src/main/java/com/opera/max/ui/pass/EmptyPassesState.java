/*
 * Builds the screen shown when the pass list has no items: a centred one-line message, with the
 * store header pinned at the top, installed as the list's empty view with pull-to-refresh from the
 * start enabled. Tapping the message reports onLoadingClicked to the adapter's listener and turns
 * pulling off. This continues until onDetach marks the state dismissed and swaps the message text.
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

final class EmptyPassesState implements ListState {
    /**
     * Set by onDetach; once it is true, taps on the message are ignored.
     */
    boolean dismissed;
    private FrameLayout rootLayout;
    final PassListAdapter owner;
    private TextView messageView;

    EmptyPassesState(PassListAdapter passListAdapter) {
        this.owner = passListAdapter;
    }

    @Override
    public final void onDetach() {
        // Needs attachView to have run first, since messageView is only created there.
        this.dismissed = true;
        this.messageView.setText(R.string.v2_web_buy_pass_expired_error_hint);
    }

    @Override
    public final void reset() {
        // Clearing the items leaves the adapter with zero rows, so the list shows the empty view
        // built in attachView.
        this.owner.items.clear();
    }

    @Override
    public final void attachView(Context context) {
        this.rootLayout = new FrameLayout(context);
        final FrameLayout frameLayout = new FrameLayout(context);
        this.messageView = new TextView(context);
        this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        this.messageView.setSingleLine();
        // Store mode picks a different hint, and Html.fromHtml lets the string resource carry
        // simple markup.
        this.messageView.setText(Html.fromHtml(context.getString(PassListAdapter.isStoreMode() ? R.string.v2_web_pass_manage_list_expired_from_browser_error_hint : R.string.v2_web_pass_manage_list_no_pass_error_hint)));
        this.messageView.setGravity(Gravity.CENTER);
        this.messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The frame handed to the listener is the inner one that holds the message, not
                // rootLayout.
                if (!EmptyPassesState.this.dismissed && EmptyPassesState.this.owner.listener != null) {
                    EmptyPassesState.this.owner.listener.onLoadingClicked(frameLayout);
                    EmptyPassesState.this.owner.listView.setMode(PullMode.DISABLED);
                }
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(this.messageView, layoutParams);
        this.rootLayout.addView(frameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Passing null forces a newly inflated top view rather than reusing a list row.
        View storeTopView = this.owner.getStoreTopView(null, this.rootLayout);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        this.rootLayout.addView(storeTopView, layoutParams);
        this.owner.listView.setEmptyView(this.rootLayout);
        this.owner.listView.setMode(PullMode.PULL_FROM_START);
    }
}
