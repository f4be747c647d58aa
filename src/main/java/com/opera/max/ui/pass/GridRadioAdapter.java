/*
 * Lists the radio buttons held by a GridRadioGroup as adapter items, so a grid view shows the
 * group's own button views directly.
 */
package com.opera.max.ui.pass;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

final class GridRadioAdapter extends BaseAdapter {
    final GridRadioGroup group;

    GridRadioAdapter(GridRadioGroup radioGroup) {
        group = radioGroup;
    }

    @Override
    public final int getCount() {
        return this.group.radioButtons.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.group.radioButtons.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // No view recycling happens here: convertView is ignored and the stored button itself is
        // returned, cast to View.
        return (View) this.group.radioButtons.get(position);
    }
}
