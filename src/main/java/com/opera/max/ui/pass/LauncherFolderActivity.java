/*
 * Shows the active pass groups as a paged grid of items, opened from a home-screen shortcut that
 * addShortcut installs. onCreate inflates the layout, binds the views, wires a PassPagerAdapter to
 * the pager and its circle indicator, and registers a ready callback and a state listener with
 * StatusManager. Each of these rebuilds the grid: it releases the old items, makes one
 * PassInfoItem per active group plus a trailing PassStoreItem, and splits them into pages.
 * onDestroy releases the items, sets the list to null and unregisters the listener. A tap on the
 * outer container closes the activity.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.opera.max.BoostUIService;
import com.opera.max.R;
import com.opera.max.core.AppSettings;
import com.opera.max.core.update.ImageLoader;
import com.opera.max.core.update.PassGroup;
import com.opera.max.core.update.ReadyCallback2;
import com.opera.max.core.update.StateListener;
import com.opera.max.core.update.StateListenerAdapter;
import com.opera.max.core.update.StatusManager;
import com.opera.max.core.update.UpdateResult;
import com.opera.max.core.util.ShortcutHelper;
import com.opera.max.ui.v2.EventBusActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LauncherFolderActivity extends EventBusActivity {

    /**
     * Creates the shortcut only when the stored flag is unset or force is true, then sets the
     * flag, so repeated calls without force add it once. The intent opens this activity with no
     * transition animation.
     */
    public static void addShortcut(Context context, boolean force) {
        if (!AppSettings.getInstance(context).passInstalledShortcut.isSet() || force) {
            String title = context.getString(R.string.pass_shortcut_title);
            Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.pass_shortcut_icon);

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setClass(context, LauncherFolderActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            ShortcutHelper.createShortcut(context, title, icon, intent);

            AppSettings.getInstance(context).passInstalledShortcut.setTrue();
        }
    }

    /**
     * Filled by the generated injector under the name "mPager"; renaming this field means changing
     * that string too.
     */
    @InjectView(R.id.pass_folder_viewpage)
    private ViewPager mPager;

    @InjectView(R.id.pass_folder_indicator)
    CirclePageIndicator mIndicator;

    /**
     * Its pages list is filled directly by the rebuild code, which then calls
     * notifyDataSetChanged.
     */
    PassPagerAdapter adapter;
    ImageLoader imageLoader;
    /**
     * All grid items in display order. It is null after onDestroy, and the ready callback checks
     * for that.
     */
    List<PassGridItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = ImageLoader.getInstance(this);
        setContentView(R.layout.pass_launcher_folder);

        // Must follow setContentView, because the views are looked up in the inflated layout.
        // mPager, mIndicator and mMainLayout are null until this runs.
        ButterKnife.inject(this);

        adapter = new PassPagerAdapter(this);

        mPager.setAdapter(adapter);
        mIndicator.setViewPager(mPager);

        // add data
        items = new ArrayList<PassGridItem>();
        StatusManager.getInstance().addReadyCallback(new ReadyCallback2() {

            @Override
            public void onReady() {
                // The activity may already be destroyed when the manager becomes ready.
                if (items == null) {
                    return;
                }
                // Releases and drops earlier items first, so a rebuild never appends to an old
                // list.
                clearItems();
                
                // The groups are copied before the loop, so the loop runs over a snapshot, not the
                // manager's own list.
                List<PassGroup> groups = new ArrayList<PassGroup>(StatusManager.getInstance().getActiveGroups());
                for (PassGroup group : groups) {
                    PassGridItem item = new PassInfoItem(LauncherFolderActivity.this, group);
                    items.add(item);
                }

                // The store item is always added last, so the grid is never empty. With no active
                // groups there is one item and one page.
                PassStoreItem storeItem = new PassStoreItem(LauncherFolderActivity.this);
                items.add(storeItem);

                // update pager

                adapter.clearPages();
                // Pages are filled greedily: each new page takes items until isFull or the items
                // run out. If a page were full at 8 items, 9 groups plus the store item would give
                // pages of 8 and 2.
                Iterator<PassGridItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    PassItemAdapter page = new PassItemAdapter(LauncherFolderActivity.this);
                    adapter.pages.add(page);

                    while (iterator.hasNext() && !page.isFull()) {
                        page.addItem(iterator.next());
                    }
                }
                adapter.notifyDataSetChanged();
                // With one page the indicator is hidden but keeps its layout space.
                mIndicator.setVisibility(adapter.getCount() <= 1 ? View.INVISIBLE : View.VISIBLE);
            }

        });

        // The listener is a field, so the same instance is passed here and to removeListener in
        // onDestroy.
        StatusManager.getInstance().addListener(listener);

        // A tap that reaches the outer container finishes the activity.
        mMainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }

    /**
     * Calls release on each item, then empties the list. It reads items without a null check, so
     * it must not run after onDestroy has set items to null.
     */
    final void clearItems() {
        for (PassGridItem item : items) {
            item.release();
        }
        items.clear();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        BoostUIService.notifyActivityCreated(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The order matters: clearItems reads the list, so it runs before items is set to null.
        // The null then tells a late ready callback to do nothing.
        clearItems();
        items = null;
        
        // The change handlers below do not check items for null, unlike the ready callback.
        StatusManager.getInstance().removeListener(listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @InjectView(R.id.pass_folder_container)
    private LinearLayout mMainLayout;

    /**
     * Each handler rebuilds only when result.isChanged(), using the same steps as the ready
     * callback. A change to the rebuild has to be made in all four places.
     */
    private final StateListener listener = new StateListenerAdapter() {

        @Override
        public final void onActiveChanged(UpdateResult result) {
            if (result.isChanged()) {
                clearItems();
                
                List<PassGroup> groups = new ArrayList<PassGroup>(StatusManager.getInstance().getActiveGroups());
                for (PassGroup group : groups) {
                    PassGridItem item = new PassInfoItem(LauncherFolderActivity.this, group);
                    items.add(item);
                }

                PassStoreItem storeItem = new PassStoreItem(LauncherFolderActivity.this);
                items.add(storeItem);

                // update pager

                adapter.clearPages();
                Iterator<PassGridItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    PassItemAdapter page = new PassItemAdapter(LauncherFolderActivity.this);
                    adapter.pages.add(page);

                    while (iterator.hasNext() && !page.isFull()) {
                        page.addItem(iterator.next());
                    }
                }
                adapter.notifyDataSetChanged();
                LauncherFolderActivity.this.mIndicator.setVisibility(adapter.getCount() <= 1 ? View.INVISIBLE : View.VISIBLE);
            }

        }

        // Same rebuild, triggered by a purchase change.
        @Override
        public final void onPurchaseChanged(UpdateResult result) {
            if (result.isChanged()) {
                clearItems();
                
                List<PassGroup> groups = new ArrayList<PassGroup>(StatusManager.getInstance().getActiveGroups());
                for (PassGroup group : groups) {
                    PassGridItem item = new PassInfoItem(LauncherFolderActivity.this, group);
                    items.add(item);
                }

                PassStoreItem storeItem = new PassStoreItem(LauncherFolderActivity.this);
                items.add(storeItem);

                // update pager

                adapter.clearPages();
                Iterator<PassGridItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    PassItemAdapter page = new PassItemAdapter(LauncherFolderActivity.this);
                    adapter.pages.add(page);

                    while (iterator.hasNext() && !page.isFull()) {
                        page.addItem(iterator.next());
                    }
                }
                adapter.notifyDataSetChanged();
                LauncherFolderActivity.this.mIndicator.setVisibility(adapter.getCount() <= 1 ? View.INVISIBLE : View.VISIBLE);
            }
        }

        // Same rebuild, triggered by a data-usage change.
        @Override
        public final void onDataUsageChanged(UpdateResult result) {
            if (result.isChanged()) {
                clearItems();
                
                List<PassGroup> groups = new ArrayList<PassGroup>(StatusManager.getInstance().getActiveGroups());
                for (PassGroup group : groups) {
                    PassGridItem item = new PassInfoItem(LauncherFolderActivity.this, group);
                    items.add(item);
                }

                PassStoreItem storeItem = new PassStoreItem(LauncherFolderActivity.this);
                items.add(storeItem);

                // update pager

                adapter.clearPages();
                Iterator<PassGridItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    PassItemAdapter page = new PassItemAdapter(LauncherFolderActivity.this);
                    adapter.pages.add(page);

                    while (iterator.hasNext() && !page.isFull()) {
                        page.addItem(iterator.next());
                    }
                }
                adapter.notifyDataSetChanged();
                mIndicator.setVisibility(adapter.getCount() <= 1 ? View.INVISIBLE : View.VISIBLE);
            }
        }

    };

}
