/*
 * Receives the MenuItem2 chosen in an ItemMenuPopup, after the popup has been dismissed.
 */
package com.opera.max.ui.packagequery;

public interface MenuItemListener {
    public void onItemSelected(MenuItem2 item);
}
