/*
 * Shows the user's purchased passes from StatusManager's purchase list and refreshes that list
 * through purchase update requests. onCreate sets up the list, the pull-to-refresh header and a
 * state listener, then calls loadHistory. loadHistory puts a spinning loading overlay over the
 * list until its batch callback loads the latest purchases and sets the footer text. The shared
 * loading flag makes the state listener ignore purchase changes while that request is pending, so
 * the callback's own update is not applied twice. After a failed load, the empty-view footer
 * becomes a clickable retry that calls loadHistory again.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.update.BatchBuilder;
import com.opera.max.core.update.BatchCallback;
import com.opera.max.core.update.StateListener;
import com.opera.max.core.update.StateListenerAdapter;
import com.opera.max.core.update.StatusManager;
import com.opera.max.core.update.UpdateResult;
import com.opera.max.core.update.UpdateResults;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.core.util.ThreadUtils;
import com.opera.max.ui.base.ActivityState;
import com.opera.max.ui.pulltorefresh.OnRefreshListener;
import com.opera.max.ui.pulltorefresh.PullToRefreshListView;

public class DrarinoPassPurchaseHistoryActivity extends PassBaseActivity {
    /**
     * Holds the passes on screen; each new result replaces its whole contents through setPasses.
     */
    PassListAdapter2 adapter;
    PullToRefreshListView listView;
    ViewGroup container;
    /**
     * Non-null only while the overlay is attached: loadHistory creates it and the callback removes
     * and clears it, so a repeat call while it is shown reuses it instead of stacking a second
     * one.
     */
    View loadingView;
    ImageView loadingImage;
    private TextView footerText;
    /**
     * True from a loadHistory request until its callback runs; while it is set, purchase-change
     * events are skipped.
     */
    boolean loading;
    /**
     * Registered in onCreate and removed in onDestroy. It copies purchase changes from other
     * requests into the list, but only when the result reports a change and no loadHistory request
     * is pending.
     */
    private StateListener listener = new StateListenerAdapter() {
        @Override
        public final void onPurchaseChanged(UpdateResult result) {
            if (loading || !result.isChanged()) {
                return;
            }
            adapter.setPasses(StatusManager.getInstance().getPurchases());
            // Passing true shows the plain empty-history text and makes the footer unclickable.
            updateFooter(true);
        }
    };

    /**
     * Needs no extras, because the screen reads all its data from StatusManager.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, DrarinoPassPurchaseHistoryActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pass_purchase_history);
        container = (ViewGroup) findViewById(R.id.purchase_history_root);
        listView = (PullToRefreshListView) findViewById(R.id.purchase_history_list);
        listView.setFocusable(false);
        View emptyView = findViewById(R.id.purchase_history_empty);
        footerText = (TextView) findViewById(R.id.purchase_history_empty_textview);
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer stays clickable after a failure, so this check stops a late tap from
                // starting a request and adding an overlay to a destroyed activity.
                if (getState() != ActivityState.DESTROYED) {
                    loadHistory();
                }
            }
        });
        // footerText sits inside the empty view, so the empty or retry message shows only when the
        // adapter has no passes.
        listView.setEmptyView(emptyView);
        // Starts with the purchases StatusManager already holds, so the list is not blank while
        // loadHistory fetches.
        adapter = new PassListAdapter2(this, StatusManager.getInstance().getPurchases());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public final void onRefresh() {
                // This pull request never touches the loading flag or the overlay, and it does not
                // fill the adapter itself; new data reaches the list through the state listener
                // when the result reports a change.
                StatusManager.getInstance().request(new BatchBuilder(new BatchCallback() {
                    @Override
                    public final void onComplete(UpdateResults updateResults) {
                        // Skips a late callback once the header has stopped refreshing, so the
                        // header is not relabelled.
                        if (listView == null || !listView.isRefreshing()) {
                            return;
                        }
                        int resId;
                        // Only allUpToDate counts as success; any other outcome shows the failure
                        // label.
                        if (updateResults.allUpToDate) {
                            resId = R.string.pass_pull_to_refresh_success;
                        } else {
                            resId = R.string.pass_pull_to_refresh_failed;
                        }
                        listView.getLoadingLayoutProxy().setRefreshResultLabel(getString(resId));
                        // Keep the result label visible briefly before closing the header
                        ThreadUtils.postDelayedMain(new Runnable() {
                            @Override
                            public final void run() {
                                if (listView != null) {
                                    // Null is checked again because this runs later on the main
                                    // thread.
                                    listView.onRefreshComplete();
                                }
                            }
                        }, 800L);
                    }
                }).requirePurchase().build());
            }
        });
        listView.getLoadingLayoutProxy().setLoadingDrawable(null);
        listView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pass_pull_to_refresh_pull));
        // Pull and release use the same string, so the header text does not change when the pull
        // crosses the release point.
        listView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pass_pull_to_refresh_pull));
        listView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pass_pull_to_refresh_loading));
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pass_pull_to_refresh_loading));
        // Registered before the first load and kept until onDestroy.
        StatusManager.getInstance().addListener(this.listener);
        loadHistory();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, so no purchase change reaches the adapter after the activity
        // is destroyed.
        StatusManager.getInstance().removeListener(this.listener);
        super.onDestroy();
    }

    /**
     * Each call issues a new purchase request. The callback clears the overlay and the flag, then
     * fills the list from StatusManager whether or not the update succeeded.
     */
    final void loadHistory() {
        if (loadingView == null) {
            loadingView = getLayoutInflater().inflate(R.layout.content_loading, container, false);
            // Index -1 appends the overlay last, so it draws above the list.
            container.addView(loadingView, -1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            loadingImage = (ImageView) loadingView.findViewById(R.id.progress);
            loadingImage.setImageLevel(8750);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.pass_loading_dialog_animation);
            anim.setInterpolator(new LinearInterpolator());
            loadingImage.setAnimation(anim);
        }
        StatusManager.getInstance().request(new BatchBuilder(new BatchCallback() {
            @Override
            public final void onComplete(UpdateResults updateResults) {
                // Cleared first, so later purchase-change events reach the list again.
                loading = false;
                if (loadingImage != null) {
                    loadingImage.clearAnimation();
                }
                if (loadingView != null) {
                    container.removeView(loadingView);
                    loadingView = null;
                }
                // Both branches reload the adapter the same way; only the footer state and the
                // failure toast differ.
                if (updateResults.allUpToDate) {
                    adapter.setPasses(StatusManager.getInstance().getPurchases());
                    updateFooter(true);
                } else {
                    adapter.setPasses(StatusManager.getInstance().getPurchases());
                    updateFooter(false);
                    ReplaceableToast.makeText(DrarinoPassPurchaseHistoryActivity.this, R.string.pass_my_order_update_failed);
                }
            }
        }).requirePurchase().build());
        loading = true;
    }

    /**
     * True shows the empty-history text and disables clicks. False shows the HTML-formatted
     * failure message and makes the footer clickable, so the click listener set in onCreate can
     * retry through loadHistory.
     */
    private void updateFooter(boolean allUpToDate) {
        if (allUpToDate) {
            footerText.setText(getString(R.string.pass_sell_history_empty));
            footerText.setClickable(false);
            return;
        }
        footerText.setText(Html.fromHtml(getString(R.string.pass_sell_history_refresh_failed)));
        footerText.setClickable(true);
    }
}
