package com.opera.max.ui.pass;

import com.opera.max.core.update.AppList;

/**
 * Taps on a pass card: the card body, or its action button as its ActionType routes it.
 */
public interface PassCardListener {
    void onItemClick(AppList item);

    void onInstall(AppList item);

    void onOpen(AppList item);

    void onBuy(AppList item);
}
