/*
 * Callbacks from the store header: add a pass, pick a purchased pass, or open the store.
 */
package com.opera.max.ui.pass;

import com.opera.max.core.update.PassGroup;

public interface PassStoreListener {
    void onAddPassClicked();

    void onPurchasedPassClicked(PassGroup passGroup);

    void onStoreClicked();
}
