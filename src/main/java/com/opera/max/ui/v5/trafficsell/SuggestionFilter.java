/*
 * Filters the adapter's contacts for the phone dropdown. With non-empty input it returns, in
 * contactList order, at most three contacts whose name starts with that input. With empty input it
 * returns the history list, followed by a footer row when the history has entries. publishResults
 * installs the result as adapter.displayList and refreshes the list.
 */
package com.opera.max.ui.v5.trafficsell;

import android.text.TextUtils;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

final class SuggestionFilter extends Filter {
    final PhoneAutoFillAdapter adapter;
    SuggestionFilter(PhoneAutoFillAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence str) {
        String nameStr = str.toString();
        FilterResults results = new FilterResults();
        if (!TextUtils.isEmpty(nameStr)) {
            int foundCount = 0;
            List<ContactEntry> newResults = new ArrayList<>();
            for (ContactEntry contact : adapter.contactList) {
                // The match is a case-sensitive prefix match on the name only.
                if (contact.name.startsWith(nameStr)) {
                    newResults.add(contact);
                    foundCount++;
                }
                // The count is checked after each contact, so the scan stops as soon as the third
                // match is added.
                if (foundCount == 3) {
                    break;
                }
            }
            results.values = newResults;
            results.count = newResults.size();
        } else {
            // The history is copied, so adding the footer does not alter adapter.historyList.
            List<ContactEntry> newResults = new ArrayList<>(adapter.historyList);
            if (newResults.size() > 0) {
                // The footer is a blank entry that is told apart by its flag, not by its text.
                ContactEntry newEntry = new ContactEntry("", "");
                // This is a footer line for the dropdown list
                newEntry.footer = true;
                newResults.add(newEntry);
            }
            results.values = newResults;
            results.count = newResults.size();
        }
        return results;
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        if (results.count > 0) {
            adapter.displayList = (List<ContactEntry>)results.values;
        } else {
            // When there are no results, the current display list is emptied in place rather than
            // replaced.
            adapter.displayList.clear();
        }
        adapter.notifyDataSetChanged();
    }
}
