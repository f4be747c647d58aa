/*
 * Links a purchased pass row's name view to that pass's usage updater, so each update rewrites the
 * label through PurchasedPassesView.updateDurationLabel by way of UsageChangeListener.
 */
package com.opera.max.ui.pass;

import android.view.View;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.UpdateListener;
import com.opera.max.core.update.UpdateManager;
import com.opera.max.core.update.Updater;

final class PurchasedPassViewHolder {

    final UpdateListener listener;
    final PurchasedPassesView owner;
    final TextView nameView;
    Updater usageTracker;

    PurchasedPassViewHolder(PurchasedPassesView owner, Pass pass, View view) {
        this.owner = owner;
        listener = new UsageChangeListener(this);
        nameView = (TextView) view.findViewById(R.id.pass_name);
        usageTracker = UpdateManager
                .getInstance()
                .getUpdater(pass);
        // A pass with no updater gets no listener, so its label is not refreshed through this
        // path.
        if (usageTracker != null) {
            usageTracker.addListener(listener);
        }
    }
}
