/*
 * Ranks installed apps by their network usage in a list. Usage is loaded per uid for all time on
 * the default network types and cached in a sparse array keyed by uid. Only apps with a nonzero
 * used amount are kept, and they are sorted by name, used or saved amount before being handed to
 * the adapter. Attaching to the window registers app-change and settings observers and starts a
 * fetch; detaching undoes both and closes the fetch. onFinishInflate must run first, since it
 * creates the listener, adapter and rank helper that those calls use.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.opera.max.R;
import com.opera.max.core.AppSettings;
import com.opera.max.core.UserSettings;
import com.opera.max.core.util.ItemComparator;
import com.opera.max.core.util.StringUtils;
import com.opera.max.core.util.TimeRange;
import com.opera.max.core.web.AppChangeListener;
import com.opera.max.core.web.AppInfo;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.ExpiryListener;
import com.opera.max.core.web.PerUidUsageTracker;
import com.opera.max.core.web.UidUsage;
import com.opera.max.core.web.UsageFilter;
import com.opera.max.core.web.UsageNotifier;
import com.opera.max.core.web.WebEventListener;
import com.opera.max.core.web.WebUsageManager;
import com.opera.max.core.web.WebViewVisibility;
import com.opera.max.custom_views.CustomListView;
import com.opera.max.ui.base.AppIconCache;
import com.opera.max.ui.packagequery.ChartDataCache;
import com.opera.max.ui.packagequery.DataFetchable;
import com.opera.max.ui.packagequery.IconHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AppUsageRankListView extends CustomListView implements WebEventListener, IconHost, DataFetchable,
        Observer {

    private ApplicationManager appManager;

    /**
     * Rebuilt from the current task's usage list by cacheStats and read by getMinValue and
     * getMaxValue, so a uid missing here counts as zero usage; if a uid appears twice, the later
     * entry wins.
     */
    private final SparseArray<UidUsage> statsByUid = new SparseArray<UidUsage>();

    private WebUsageManager statsLoader;

    AppIconCache rankCallback;

    private AppChangeListener appListener;

    private AppUsageRankAdapter rankAdapter;

    SortMode sortMode;

    /**
     * Stays EMPTY until the first refresh, then holds whatever filterAndSortApps returned.
     */
    private ContentState loadState = ContentState.EMPTY;

    /**
     * The current fetch, replaced on each getRecentStats call; it is null until the view is first
     * attached.
     */
    PerUidUsageTracker statsTask;

    /**
     * Picking a different sort mode re-sorts and republishes the list; clicking the mode already
     * active does nothing.
     */
    private final View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.sort_by_name:
                    if (sortMode != SortMode.SORT_BY_NAME) {
                        sortMode = SortMode.SORT_BY_NAME;
                        refreshList();
                    }
                    break;
                case R.id.sort_by_used:
                    if (sortMode != SortMode.SORT_BY_USED) {
                        sortMode = SortMode.SORT_BY_USED;
                        refreshList();
                    }
                    break;
                case R.id.sort_by_saved:
                    if (sortMode != SortMode.SORT_BY_SAVED) {
                        sortMode = SortMode.SORT_BY_SAVED;
                        refreshList();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    ItemComparator nameComparator = new ItemComparator();

    /**
     * Sorts in descending order of saved amount, with ties broken by natural name order; for saved
     * amounts 500 and 200 it returns -1, so the 500 app comes first.
     */
    Comparator<AppInfo> savedComparator = new Comparator() {
        @Override
        public final int compare(Object lhsObj, Object rhsObj) {
            AppInfo lhs = (AppInfo) lhsObj;
            AppInfo rhs = (AppInfo) rhsObj;
            long valueA = getMaxValue(lhs.getUid());
            long valueB = getMaxValue(rhs.getUid());
            return valueA == valueB ? StringUtils.compareNatural(lhs.getName(), rhs.getName()) :
                    (valueA < valueB ? 1 : -1);
        }
    };

    /**
     * Same ordering as savedComparator but by used amount; apps with equal usage, for example 0
     * and 0, fall back to name order.
     */
    Comparator<AppInfo> usedComparator = new Comparator() {
        @Override
        public final int compare(Object lhsObj, Object rhsObj) {
            AppInfo lhs = (AppInfo) lhsObj;
            AppInfo rhs = (AppInfo) rhsObj;
            long valueA = getMinValue(lhs.getUid());
            long valueB = getMinValue(rhs.getUid());
            return valueA == valueB ? StringUtils.compareNatural(lhs.getName(), rhs.getName()) :
                    (valueA < valueB ? 1 : -1);
        }
    };

    final ChartDataCache selectionState = new ChartDataCache(this);

    public AppUsageRankListView(Context context) {
        super(context);
    }

    public AppUsageRankListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppUsageRankListView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void setIcon(int uid, Drawable icon) {
        int headerViewsCount = getHeaderViewsCount();
        int firstVisiblePosition = getFirstVisiblePosition();
        int lastVisiblePosition = getLastVisiblePosition();
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            if (i >= headerViewsCount) {
                int adapterPosition = i - headerViewsCount;
                if (rankAdapter.getItemViewType(adapterPosition) == 0) {
                    AppInfo item = (AppInfo) rankAdapter.getItem(adapterPosition);
                    if (item != null && item.getUid() == uid) {
                        PassItemHolder holder = (PassItemHolder) getChildAt(i - firstVisiblePosition).getTag();
                        if (holder != null && holder.iconView != null) {
                            holder.iconView.setImageDrawable(icon);
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters and closes the fetch before the cache is cleared; this relies on statsTask
        // having been set by an earlier attach.
        handleStatsEvent(WebViewVisibility.REMOVE);
        UserSettings.getInstance().deleteObserver(this);
        selectionState.cache.clear();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.appManager = ApplicationManager.getInstance();
        this.statsLoader = WebUsageManager.getInstance(getContext());
        // The view must sit in an DrarinoPassAppUsageRankActivity; any other context fails this
        // cast.
        this.rankCallback = ((DrarinoPassAppUsageRankActivity) getContext()).getRankHelper();
        Context context = getContext();
        this.appListener = new AppChangeListener() {
            @Override
            public final void onAppChanged(ApplicationManager manager) {
                refreshList();
            }
        };
        // findViewById searches this view's own hierarchy, so all three sort controls must be
        // inside it or these calls throw.
        findViewById(R.id.sort_by_name).setOnClickListener(this.sortClickListener);
        findViewById(R.id.sort_by_used).setOnClickListener(this.sortClickListener);
        findViewById(R.id.sort_by_saved).setOnClickListener(this.sortClickListener);
        this.rankAdapter = new AppUsageRankAdapter(this);
        setAdapter(this.rankAdapter);
        // The list starts out sorted by used amount.
        this.sortMode = SortMode.SORT_BY_USED;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A settings change reaches update and refreshes the list.
        UserSettings.getInstance().addObserver(this);
        handleStatsEvent(WebViewVisibility.SHOW);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Closes any previous fetch, then requests usage for the range 0 to Long.MAX_VALUE filtered by
     * the default network types. The notifier acts only once the task reports it is loaded. Expiry
     * starts the whole fetch again with a new task.
     */
    final void getRecentStats() {
        if(statsTask != null){
            statsTask.close();
        }
        TimeRange timeRange = new TimeRange(0 ,Long.MAX_VALUE);
        UsageFilter filter = new UsageFilter(AppSettings.getInstance().getDefaultNetworkTypes(), null);
        statsTask = statsLoader.fetchUsage(timeRange, filter, new UsageNotifier(){
            @Override
            public final void onUpdate() {
                // Updates that arrive before loading finishes are ignored.
                if (statsTask.isLoaded()) {
                    if (selectionState != null) {
                        // Keep the cached keys but drop their stale values
                        int size = selectionState.cache.size();
                        for (int i = 0; i < size; i++) {
                            selectionState.cache.setValueAt(i, null);
                        }
                    }
                    cacheStats();
                    refreshList();
                }
            }
        });
        statsTask.setExpiryListener(new ExpiryListener() {
            @Override
            public final void onExpired() {
                // Calling this again closes the expired task and replaces it.
                getRecentStats();
            }
        });
        this.statsTask.listUsage(true);
        // Fills the cache and list right away from whatever the new task already holds, without
        // waiting for the notifier.
        cacheStats();
        refreshList();
    }

    /**
     * Clears the cache first, so uids no longer reported drop back to zero usage.
     */
    final void cacheStats() {
        List<UidUsage> statsList = this.statsTask.getUsageList();
        this.statsByUid.clear();
        for (UidUsage stats : statsList) {
            this.statsByUid.put(stats.getUid(), stats);
        }
    }

    @Override
    public final long getMinValue(int uid) {
        UidUsage stats = this.statsByUid.get(uid);
        return stats == null ? 0 : stats.getUsedAmount();
    }

    @Override
    public final long getMaxValue(int uid) {
        UidUsage stats = this.statsByUid.get(uid);
        return stats == null ? 0 : stats.getSavedAmount();
    }

    @Override
    public void update(Observable observable, Object data) {
        refreshList();
    }

    private void handleStatsEvent(WebViewVisibility event) {
        // SHOW registers the app listener and starts a fetch, REMOVE unregisters and closes it,
        // and any other value is ignored.
        switch (event) {
            case SHOW:
                this.appListener.register();
                getRecentStats();
                break;
            case REMOVE:
                this.appListener.unregister();
                this.statsTask.close();
                break;
            default:
                break;
        }
    }

    /**
     * Appends to the caller's list rather than creating one. An app with zero used amount is left
     * out even if its saved amount is positive. The default branch also covers SORT_BY_USED. The
     * rank helper's cache is resized to the number of listed apps.
     */
    private ContentState filterAndSortApps(List<AppInfo> apps) {
        for (AppInfo app : this.appManager.getAllApps()) {
            if (getMinValue(app.getUid()) > 0) {
                apps.add(app);
            }
        }
        switch (sortMode) {
            default:
                Collections.sort(apps, usedComparator);
                break;
            case SORT_BY_NAME:
                Collections.sort(apps, nameComparator);
                break;
            case SORT_BY_SAVED:
                Collections.sort(apps, savedComparator);
                break;
        }
        rankCallback.resizeCache(apps.size());
        // EMPTY when no app has usage, otherwise NOTHING_TO_EXPAND.
        return apps.isEmpty() ? ContentState.EMPTY
                : ContentState.NOTHING_TO_EXPAND;
    }

    /**
     * Builds a fresh list on every call and passes it to the adapter together with the load state.
     * It is called by sort clicks, app changes, settings changes and stats updates.
     */
    final void refreshList() {
        List adapterData = new ArrayList();
        this.loadState = filterAndSortApps(adapterData);
        this.rankAdapter.setData(adapterData, this.loadState);
    }
}
