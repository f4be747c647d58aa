/*
 * Top view variant for the Normal mode: it shows the user's active pass groups with a selection
 * listener, a hint that leads to the store when there are none, and a button to add a pass. The
 * layout and its listeners are built once and cached. Each createView call re-reads the active
 * groups from StatusManager and updates the visibility and content of the cached view.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.opera.max.R;
import com.opera.max.core.update.PassGroup;
import com.opera.max.core.update.StatusManager;

import java.util.List;

final class NormalTopState implements TopViewState {
    private View emptyHint;
    private PurchasedPassesView passesView;
    private View rootView;
    final PassStoreTopView owner;

    NormalTopState(PassStoreTopView passStoreTopView) {
        this.owner = passStoreTopView;
    }

    @Override
    public final TopViewMode getMode() {
        return TopViewMode.Normal;
    }

    @Override
    public final View createView(Context context, ViewGroup viewGroup) {
        // Inflated only on the first call; later calls reuse it whatever context and parent are
        // passed.
        if (this.rootView == null) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.store_top_view_normal, viewGroup, false);
            this.passesView = (PurchasedPassesView) inflate.findViewById(R.id.v2_store_top_view_passes);
            this.passesView.setOnPurchasedPassClickListener(new PassSelectionListener2() {
                @Override
                public final void onPassSelected(PassGroup passGroup) {
                    // Each callback checks the owner's listener at tap time and does nothing when
                    // none is set.
                    if (NormalTopState.this.owner.listener != null) {
                        NormalTopState.this.owner.listener.onPurchasedPassClicked(passGroup);
                    }
                }
            });
            this.emptyHint = inflate.findViewById(R.id.v2_store_top_view_empty_hint);
            this.emptyHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (NormalTopState.this.owner.listener != null) {
                        NormalTopState.this.owner.listener.onStoreClicked();
                    }
                }
            });
            inflate.findViewById(R.id.v2_store_top_view_create_pass).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (NormalTopState.this.owner.listener != null) {
                        NormalTopState.this.owner.listener.onAddPassClicked();
                    }
                }
            });
            this.rootView = inflate;
        }
        // Read on every call, so the cached view reflects the current active groups.
        List<PassGroup> activeGroups = StatusManager.getInstance().getActiveGroups();
        // Exactly one of the passes view and the empty hint is visible.
        if (activeGroups.isEmpty()) {
            this.passesView.setVisibility(View.GONE);
            this.emptyHint.setVisibility(View.VISIBLE);
        } else {
            this.passesView.setVisibility(View.VISIBLE);
            this.emptyHint.setVisibility(View.GONE);
        }
        // Called even when the list of groups is empty.
        this.passesView.setPasses(activeGroups);
        return this.rootView;
    }
}
