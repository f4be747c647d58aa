/*
 * Forwards pass status updates to its PassInfoItem and re-checks the label's expiry badge with the
 * update time while the tile's view exists.
 */
package com.opera.max.ui.pass;

import com.opera.max.core.update.Pass;
import com.opera.max.core.update.UpdateListener;

final class PassStatusListener implements UpdateListener {
    final PassInfoItem owner;

    PassStatusListener(final PassInfoItem owner) {
        this.owner = owner;
    }

    @Override
    public final void onUpdated(final Pass pass, final long time) {
        if (this.owner.itemView != null) {
            this.owner.applyExpiryBadge(this.owner.itemView, time);
        }
    }
}
