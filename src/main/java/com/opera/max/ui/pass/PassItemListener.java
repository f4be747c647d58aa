/*
 * Callbacks for taps on a pass card and its actions, and on a promo banner, each given the item
 * that was tapped.
 */
package com.opera.max.ui.pass;

import com.opera.max.core.update.AppList;
import com.opera.max.core.update.PassPromo;

public interface PassItemListener {
    void onPassClicked(AppList appList);

    void onPassDeleteClicked(AppList appList);

    void onPassRenewClicked(AppList appList);

    void onPassShareClicked(AppList appList);

    void onPromoClicked(PassPromo passPromo);
}
