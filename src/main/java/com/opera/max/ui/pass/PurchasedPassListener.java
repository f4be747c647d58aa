/*
 * Callbacks for adding a pass and for picking an active pass group.
 */
package com.opera.max.ui.pass;

import com.opera.max.core.update.PassGroup;

public interface PurchasedPassListener {
    void onAddPassClicked();

    void onPurchasedPassClicked(PassGroup passGroup);
}
