/*
 * Adapts the helper's dataItem.activities list to grid cells showing each app's name and icon. The
 * list is read on every call, so the count and items follow whatever data the helper currently
 * holds. Cells are recycled when one is passed in, and icons load through the helper's loadImage.
 */
package com.opera.max.ui.pass;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.update.PassApp;

final class PassGridAdapter extends BaseAdapter {

    final PassGridExpandHelper owner;

    PassGridAdapter(PassGridExpandHelper owner) {
        this.owner = owner;
    }

    @Override
    public final int getCount() {
        return owner.dataItem.activities.size();
    }

    @Override
    public final Object getItem(int position) {
        return owner.dataItem.activities.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable if the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the grid adds the cell itself.
            convertView = LayoutInflater.from(owner.context).inflate(R.layout.pass_detail_page_program_full_list_item, parent, false);
        }
        PassApp activity = (PassApp) getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.pass_name);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

        title.setText(activity.name);
        // The icon is only loaded when it exists and has a non-empty url. Otherwise the ImageView
        // is cleared.
        if (!(activity.icon == null) && !TextUtils.isEmpty(activity.icon.url)) {
            owner.loadImage(activity.icon.url, icon);
        } else {
            // Clearing matters because a recycled cell would otherwise keep the previous app's
            // icon.
            icon.setImageDrawable(null);
        }
        return convertView;
    }
}
