/*
 * Renders the rows of an ItemMenuPopup, reading the owner's item list, inflater and style on every
 * call so rows reflect items added later. Each row's subviews are cached in an ItemViewHolder
 * stored as the view's tag, so recycled rows skip the lookups.
 */
package com.opera.max.ui.packagequery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.ui.notifier.Notifier;

final class MenuItemAdapter extends BaseAdapter {

    final ItemMenuPopup owner;

    MenuItemAdapter(ItemMenuPopup owner) {
        super();
        this.owner = owner;
    }

    @Override
    final public int getCount() {
        return owner.items.size();
    }

    @Override
    final public Object getItem(int pos) {
        return owner.items.get(pos);
    }

    @Override
    final public long getItemId(int pos) {
        // The position doubles as the id, so ids change whenever items move.
        return pos;
    }

    @Override
    final public View getView(int pos, View v, ViewGroup par) {
        ItemViewHolder holder;
        if (v == null) {
            v = owner.inflater.inflate(R.layout.item_menu_item, null);
            // Rows take no focus, so focus stays on the ListView, which carries the popup's key
            // listener.
            v.setFocusable(false);
            v.setFocusableInTouchMode(false);
            holder = new ItemViewHolder();
            holder.icon = (ImageView) v.findViewById(R.id.MenuItemIcon);
            holder.title = (TextView) v.findViewById(R.id.MenuItemTitle);
            holder.notifier = (Notifier) v.findViewById(R.id.Notifier);
            v.setTag(holder);
        }
        MenuItem2 item = (MenuItem2) getItem(pos);
        holder = (ItemViewHolder) v.getTag();
        // A null title becomes an empty string and a null icon a default image, so a recycled row
        // never keeps the previous item's text or picture.
        if (item.title != null) {
            holder.title.setText(item.title);
        } else {
            holder.title.setText("");
        }
        if (item.icon != null) {
            holder.icon.setImageDrawable(item.icon);
        } else {
            holder.icon.setImageResource(R.drawable.menu_item_icon_default);
        }
        holder.notifier.setDescription(item.description);
        // Text menus hide the icon entirely.
        holder.icon.setVisibility(owner.style == MenuStyle.ImageMenu ? View.VISIBLE : View.GONE);

        return v;
    }
}
