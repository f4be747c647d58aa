/*
 * Shows a single-choice list in a confirm dialog. Callers set the items, an optional selection and
 * itemListener before the view is created, because createContentView reads them only at that
 * point.
 */
package com.opera.max.ui.pass.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled single-choice list. The item at the selection is checked when it opens; a tap hands the
 * position to itemListener.
 */
public final class ChoiceDialog extends ConfirmDialogBase {
    public ItemSelectListener<String> itemListener;
    private List<String> items = new ArrayList<String>();
    /**
     * -1 means nothing is checked, and any value outside the item range is ignored in the same
     * way.
     */
    private int selection = -1;

    public final void setItems(List<String> items) {
        this.items = items;
    }

    public final void setSelection(int selection) {
        this.selection = selection;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        ListView list = new ListView(inflater.getContext());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(inflater.getContext(),
                android.R.layout.simple_list_item_single_choice, items));
        if (selection >= 0 && selection < items.size()) {
            list.setItemChecked(selection, true);
            // Scrolls the list so that the checked item is in view.
            list.setSelection(selection);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener every tap closes the dialog, while a listener that returns
                // false keeps it open. dismissAllowingStateLoss lets the close go through even
                // after the state has been saved.
                if (itemListener == null || itemListener.onItemSelected(position)) {
                    dismissAllowingStateLoss();
                }
            }
        });
        return list;
    }

    @Override
    protected final void releaseViews() {
    }
}
