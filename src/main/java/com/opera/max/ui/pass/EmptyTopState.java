/*
 * Top view variant for the Empty mode: it inflates a single layout once, caches it, and reports
 * any tap on it to the owner's listener as onAddPassClicked.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.opera.max.R;

final class EmptyTopState implements TopViewState {
    private View emptyView;
    final PassStoreTopView owner;

    EmptyTopState(PassStoreTopView passStoreTopView) {
        this.owner = passStoreTopView;
    }

    @Override
    public final TopViewMode getMode() {
        return TopViewMode.Empty;
    }

    @Override
    public final View createView(Context context, ViewGroup viewGroup) {
        // Later calls return the same view and ignore the context and parent passed to them.
        if (this.emptyView == null) {
            this.emptyView = LayoutInflater.from(context).inflate(R.layout.store_top_view_empty, viewGroup, false);
            this.emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The listener is read at tap time, so one that is set after the view is
                    // created is still used.
                    if (EmptyTopState.this.owner.listener != null) {
                        EmptyTopState.this.owner.listener.onAddPassClicked();
                    }
                }
            });
        }
        return this.emptyView;
    }
}
