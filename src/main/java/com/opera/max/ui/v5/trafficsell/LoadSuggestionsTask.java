/*
 * Fills the auto-fill view's history suggestions. On a background thread it loads the stored
 * records once into the shared static cache, sorts that cache in place and returns at most its
 * first three entries. The main thread passes a non-empty result to the adapter.
 */
package com.opera.max.ui.v5.trafficsell;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Collections;
import java.util.List;

final class LoadSuggestionsTask extends AsyncTask {
    final SellPhoneAutoFillView view;

    LoadSuggestionsTask(SellPhoneAutoFillView view) {
        super();
        this.view = view;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        Context context = view.getContext();
        if (SellHistoryStore.cachedRecords == null)
            SellHistoryStore.cachedRecords = SellHistoryStore.loadRecords(context);

        Collections.sort(
                SellHistoryStore.cachedRecords,
                new DescendingComparator());

        // With five records this returns a view of entries 0 to 2; with two records it returns the
        // whole list.
        return SellHistoryStore.cachedRecords.size() < 3 ?
                SellHistoryStore.cachedRecords :
                SellHistoryStore.cachedRecords.subList(0, 3);
    }

    @Override
    protected final void onPostExecute(Object result) {
        List<ContactEntry> list = (List<ContactEntry>) result;
        if (list != null && list.size() > 0) {
            view.suggestionAdapter.setHistory(list);
        }
    }
}
