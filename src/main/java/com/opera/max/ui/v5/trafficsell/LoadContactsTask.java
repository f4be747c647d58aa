/*
 * Loads contacts on a background thread, then on the main thread hands a non-empty result to the
 * owning view's suggestion adapter; a null or empty result leaves the adapter untouched.
 */
package com.opera.max.ui.v5.trafficsell;

import android.os.AsyncTask;

import java.util.List;

final class LoadContactsTask extends AsyncTask {
    final SellPhoneAutoFillView view;

    LoadContactsTask(SellPhoneAutoFillView view) {
        super();
        this.view = view;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        return SellUtils.loadContacts(view.getContext());
    }

    @Override
    protected final void onPostExecute(Object result) {
        List<ContactEntry> list = (List<ContactEntry>) result;
        if (list != null && list.size() > 0) {
            view.suggestionAdapter.setContacts(list);
        }
    }
}
