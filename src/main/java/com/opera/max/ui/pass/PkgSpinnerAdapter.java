/*
 * Spinner adapter over the activity's slotLabels. ArrayAdapter's default getView draws the closed
 * spinner from widget_pkg_spinner, while dropdown rows use widget_pkg_list with the label in
 * main_text.
 */
package com.opera.max.ui.pass;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarino.pass.R;

final class PkgSpinnerAdapter extends ArrayAdapter<String> {

    final DrarinoPassPkgActivity activity;
            
    public PkgSpinnerAdapter(DrarinoPassPkgActivity activity) {
        super(activity, R.layout.widget_pkg_spinner, activity.slotLabels);
        this.activity = activity;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent; a recycled row is reused and only its text is reset.
            convertView = activity.getLayoutInflater().inflate(R.layout.widget_pkg_list, null);
        }
        final String item = getItem(position);
        final TextView textView = (TextView) convertView.findViewById(R.id.main_text);
        textView.setText(item);
        return convertView;
    }
}
