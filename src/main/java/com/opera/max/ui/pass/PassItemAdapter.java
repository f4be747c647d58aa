/*
 * Holds the grid tiles for one launcher folder page and builds their views through each
 * PassGridItem, which caches its own view. addItem refuses items once the page holds nine,
 * returning false so a caller can detect a full page.
 */
package com.opera.max.ui.pass;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

final class PassItemAdapter extends BaseAdapter {
    private final List<PassGridItem> items = new ArrayList<PassGridItem>();
    final LauncherFolderActivity activity;

    PassItemAdapter(final LauncherFolderActivity activity) {
        this.activity = activity;
    }

    public final boolean isFull() {
        // With the three columns set by PassPagerAdapter, nine items fill three rows.
        return this.items.size() >= 9;
    }

    public final boolean addItem(final PassGridItem s) {
        if (this.isFull()) {
            return false;
        }
        return this.items.add(s);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(final int n) {
        return this.items.get(n);
    }

    @Override
    public final long getItemId(final int n) {
        return n;
    }

    @Override
    public final View getView(final int n, final View view, final ViewGroup viewGroup) {
        // convertView is ignored; each item returns the view it has cached.
        return this.items.get(n).createView(viewGroup);
    }

    public final void clearItems() {
        this.items.clear();
        this.notifyDataSetChanged();
    }
}
