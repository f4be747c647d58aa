/*
 * Feeds a list of apps into list rows, each showing the app label, icon and two formatted data
 * sizes, with a single waiting row while loading. setData swaps in the list and a ContentState,
 * and that state alone decides the row count and view type, so a list must be passed whenever the
 * state is neither LOADING nor EMPTY. The formatted sizes come from the list view's shared
 * ChartDataCache and the icons from its rankCallback, both read each time a row is bound.
 */
package com.opera.max.ui.pass;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.DataSizeFormatter;
import com.opera.max.core.web.AppInfo;
import com.opera.max.ui.packagequery.ChartDataCache;
import com.opera.max.ui.packagequery.IconHostAdapter;

import java.util.List;

final class AppUsageRankAdapter extends IconHostAdapter {
    private final LayoutInflater inflater;
    private List<AppInfo> items;
    final AppUsageRankListView listView;
    /**
     * Starts as LOADING, so the first layout shows one waiting row before any data arrives.
     */
    private ContentState state;

    public AppUsageRankAdapter(AppUsageRankListView appUsageRankListView) {
        super(appUsageRankListView);
        this.state = ContentState.LOADING;
        this.inflater = (LayoutInflater) ApplicationEnvironment.getAppContext().getSystemService("layout_inflater");
        this.listView = appUsageRankListView;
    }

    /**
     * An empty list always ends up EMPTY whatever state is passed, so no caller can get a
     * non-loading state with zero rows; the list is kept by reference, not copied.
     */
    public final void setData(List<AppInfo> list, ContentState contentState) {
        if (list.size() == 0 && contentState != ContentState.EMPTY) {
            contentState = ContentState.EMPTY;
        }
        this.items = list;
        this.state = contentState;
        notifyDataSetChanged();
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final boolean isEnabled(int i) {
        return true;
    }

    @Override
    public final int getCount() {
        // LOADING yields one row for the waiting layout, EMPTY yields none, and any other state
        // yields the size of the current list.
        switch (this.state) {
            case LOADING:
                return 1;
            case EMPTY:
                return 0;
            default:
                return this.items.size();
        }
    }

    @Override
    public final Object getItem(int i) {
        return i < this.items.size() ? this.items.get(i) : null;
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view already has the right layout, because getViewTypeCount reports both
        // types and a ListView only recycles a view into a row of the same type.
        if (view == null) {
            switch (getItemViewType(i)) {
                case 0:
                    view = this.inflater.inflate(R.layout.app_usage_rank_item, viewGroup, false);
                    break;
                case 1:
                    view = this.inflater.inflate(R.layout.app_usage_rank_wait, viewGroup, false);
                    break;
            }
        }
        if (getItemViewType(i) == 0) {
            AppInfo appInfo = (AppInfo) getItem(i);
            // The holder is stored in the view tag on first bind, so later binds of a recycled row
            // skip the findViewById lookups.
            PassItemHolder passItemHolder = (PassItemHolder) view.getTag();
            if (passItemHolder == null) {
                passItemHolder = new PassItemHolder();
                passItemHolder.iconView = (ImageView) view.findViewById(R.id.v2_web_pass_manage_item_icon);
                passItemHolder.titleView = (TextView) view.findViewById(R.id.v2_web_pass_manage_item_title);
                passItemHolder.subtitleView = (TextView) view.findViewById(R.id.v2_web_pass_manage_item_subtitle);
                passItemHolder.dateView = (TextView) view.findViewById(R.id.v2_web_pass_manage_item_date);
                view.setTag(passItemHolder);
            }
            passItemHolder.titleView.setText(appInfo.getLabel());
            ChartDataCache chartDataCache = this.listView.selectionState;
            int uid = appInfo.getUid();
            // Formatted values are cached per uid
            Pair pair = (Pair) chartDataCache.cache.get(uid);
            // On a miss both values are fetched and formatted once for the uid; later rows for the
            // same uid reuse that pair, so the shown sizes stay as first formatted while the entry
            // remains in the cache.
            if (pair == null) {
                pair = new Pair(DataSizeFormatter.format(chartDataCache.dataFetchable.getMinValue(uid)), DataSizeFormatter.format(chartDataCache.dataFetchable.getMaxValue(uid)));
                chartDataCache.cache.put(uid, pair);
            }
            // The first value of the pair (the formatted minimum) goes to the date view, and the
            // second (the formatted maximum) goes to the subtitle.
            passItemHolder.dateView.setText((CharSequence) pair.first);
            passItemHolder.subtitleView.setText((CharSequence) pair.second);
            passItemHolder.iconView.setImageDrawable(this.listView.rankCallback.getIcon(appInfo.getUid()));
        }
        return view;
    }

    @Override
    public final int getItemViewType(int i) {
        // Type 1 is the waiting layout and type 0 the app row; the state picks it, not the
        // position.
        switch (this.state) {
            case LOADING:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }
}
