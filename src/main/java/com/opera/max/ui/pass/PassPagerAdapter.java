/*
 * Pages the launcher folder, with each page a PassItemAdapter shown in a newly built three-column
 * GridView. instantiateItem creates the grid and adds it, destroyItem removes it, and the grid
 * itself is the page key. getItemPosition always returns POSITION_NONE, so after
 * notifyDataSetChanged the pager rebuilds every page instead of reusing one.
 */
package com.opera.max.ui.pass;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.opera.max.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class PassPagerAdapter extends PagerAdapter {
    /**
     * Pixel offsets are read once from dimension resources in the constructor.
     */
    final int horizontalSpacing;
    final int verticalSpacing;
    final List<PassItemAdapter> pages;
    final LauncherFolderActivity activity;

    PassPagerAdapter(final LauncherFolderActivity activity) {
        this.pages = new ArrayList<PassItemAdapter>();
        this.activity = activity;
        this.horizontalSpacing = activity.getResources().getDimensionPixelOffset(R.dimen.pass_launcher_folder_item_horizontal_spacing);
        this.verticalSpacing = activity.getResources().getDimensionPixelOffset(R.dimen.pass_launcher_folder_item_vertical_spacing);
    }

    /**
     * Empties each page's items before dropping the pages, then notifies so the pager rebuilds.
     */
    public final void clearPages() {
        final Iterator<PassItemAdapter> iterator = this.pages.iterator();
        while (iterator.hasNext()) {
            iterator.next().clearItems();
        }
        this.pages.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.pages.size();
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object o) {
        // instantiateItem returns the GridView itself, so comparing identities is enough.
        return view == o;
    }

    @Override
    public final int getItemPosition(final Object o) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public final void destroyItem(final ViewGroup viewGroup, final int position, final Object o) {
        viewGroup.removeView((View)o);
    }

    @Override
    public final Object instantiateItem(final ViewGroup viewGroup, final int position) {
        final GridView gv = new GridView(this.activity);
        gv.setSelector(android.R.color.transparent);
        gv.setNumColumns(3);
        gv.setGravity(Gravity.CENTER);
        gv.setHorizontalSpacing(this.horizontalSpacing);
        gv.setVerticalSpacing(this.verticalSpacing);
        gv.setAdapter(this.pages.get(position));
        gv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gv.setHorizontalScrollBarEnabled(false);
        gv.setVerticalScrollBarEnabled(false);
        // The grid is added to the pager's container before it is returned, as PagerAdapter
        // expects from instantiateItem.
        viewGroup.addView(gv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return gv;
    }
}
