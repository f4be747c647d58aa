/*
 * Callbacks from the suggestion dropdown: one when it is dismissed and one when an entry is
 * picked.
 */
package com.opera.max.ui.v5.trafficsell;

public interface SuggestionListener {
    void onDismiss();
    void onSuggestionSelected(ContactEntry entry);
}
