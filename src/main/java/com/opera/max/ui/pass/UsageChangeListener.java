/*
 * Forwards usage updates for a pass to the owning view, which rewrites the holder's name view with
 * the new duration.
 */
package com.opera.max.ui.pass;

import com.opera.max.core.update.Pass;
import com.opera.max.core.update.UpdateListener;

final class UsageChangeListener implements UpdateListener {

    final PurchasedPassViewHolder holder;

    UsageChangeListener(PurchasedPassViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onUpdated(Pass pass, long duration) {
        holder.owner.updateDurationLabel(holder.nameView, pass, duration);
    }
}
