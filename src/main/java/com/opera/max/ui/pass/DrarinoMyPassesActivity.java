/*
 * Shows the signed-in user's passes in a pull-to-refresh list, with an account header and a
 * footer, and runs the purchase of a pass. Data comes from StatusManager: onCreate registers
 * passListener and a server-time listener, then calls reloadPasses. Batch results flow through
 * showContent to updateView to updateAdapter, which builds the adapter on the first call and
 * afterwards refreshes only groups or coupons. Choosing a coupon arrives at onSelected, which
 * stores a PassPurchaseController in purchaseTask and starts the order. Payment results return
 * through onActivityResult and end in onPurchaseStatus, which records a pending order, clears
 * purchaseTask and shows a toast.
 */
package com.opera.max.ui.pass;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.account.AccountManager;
import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.update.BatchBuilder;
import com.opera.max.core.update.BatchCallback;
import com.opera.max.core.update.Coupon;
import com.opera.max.core.update.PassGroup;
import com.opera.max.core.update.PendingOrder;
import com.opera.max.core.update.StateListener;
import com.opera.max.core.update.StateListenerAdapter;
import com.opera.max.core.update.StatusManager;
import com.opera.max.core.update.UpdateResult;
import com.opera.max.core.update.UpdateResults;
import com.opera.max.core.update.UpdateType;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.util.Carrier;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.core.util.Task;
import com.opera.max.core.util.ThreadUtils;
import com.opera.max.core.web.Completable;
import com.opera.max.ui.base.ActivityState;
import com.opera.max.ui.base.TransitionUtil;
import com.opera.max.ui.pass.dialogs.ConfirmDialog;
import com.opera.max.ui.pass.dialogs.DialogResult;
import com.opera.max.ui.pass.dialogs.LoadingDialog;
import com.opera.max.ui.pass.dialogs.ResultListener;
import com.opera.max.ui.pulltorefresh.OnRefreshListener;
import com.opera.max.ui.pulltorefresh.PullToRefreshListView;
import com.opera.max.ui.v6.usercenter.UserCenterMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrarinoMyPassesActivity extends PassBaseActivity implements PassSelectionListener {

    /**
     * Opens the screen without asking an already running instance to reload its passes.
     */
    public static void start(Context context) {
        start(context, false);
    }

    /**
     * With CLEAR_TOP plus SINGLE_TOP, an instance already in the task is brought forward and
     * receives the intent in onNewIntent instead of being recreated, so the "refresh" extra is how
     * reroot reaches it.
     */
    public static void start(Context context, boolean reroot) {
        Intent intent = new Intent(context, DrarinoMyPassesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("refresh", reroot);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an explicit true "refresh" extra reloads here; a new instance reloads in onCreate
        // anyway.
        if (intent != null && intent.getBooleanExtra("refresh", false)) {
            reloadPasses();
        }
    }

    /**
     * Re-executed by reloadAll whenever purchase data changes or server time completes; onCreate
     * adds the task returned when refreshListener is registered, and onDestroy empties the list.
     */
    private final List<Task> refreshTasks = new ArrayList<>();

    /**
     * Requests active and purchase updates; runs from onCreate, onNewIntent and the footer reload
     * link.
     */
    final void reloadPasses() {
        // No need to fetch coupons here
        new MyPassesAction(DrarinoMyPassesActivity.this) {
            @Override
            protected void createRequest(BatchBuilder requester) {
                requester.requireActive().requirePurchase();
            }

            @Override
            protected void onResult(UpdateResults res) {
                super.onResult(res);
                // After the base result handling, any batch that is not fully up to date produces
                // the network error toast.
                if (!res.allUpToDate) {
                    ReplaceableToast.makeText(DrarinoMyPassesActivity.this, R.string.SS_PASS_CCE_NETWORK_ERROR);
                }
            }
        }.execute();
    }

    /**
     * hasCarrier picks the footer text. When it is false the footer becomes a tap target that
     * calls reloadPasses. When it is true the listener is set to null, so an earlier reload
     * handler does not linger. Example: showErrorView passes (false, false, false), which gives
     * the reload footer and leaves adapter data alone unless the adapter does not exist yet.
     */
    final void updateView(boolean hasCarrier, boolean purchaseRefreshed, boolean couponRefreshed) {
        // The string resources are rendered as HTML, so markup in them shows as formatting.
        footerText.setText(Html.fromHtml(getString(hasCarrier ?
                R.string.SS_PASS_VIEW_CARRIER_FOOTER_H2_COMPOSITE :
                R.string.SS_PASS_VIEW_NO_CARRIER_FOOTER_H2_COMPOSITE
        )));
        footerText.setOnClickListener(hasCarrier ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPasses();
            }
        });

        updateAdapter(purchaseRefreshed, couponRefreshed);
    }

    /**
     * The first call builds the adapter from the current coupons and groups and ignores both
     * flags. Later calls reload only what the flags mark as changed: a purchase change runs
     * reloadAll, which covers tasks and groups, and a coupon change swaps in loadPasses(). Nothing
     * happens once the activity is destroyed, because batch callbacks can arrive late.
     */
    private void updateAdapter(boolean purchaseChanged, boolean couponChanged) {
        if (state != ActivityState.DESTROYED) {
            if (adapter == null) {
                adapter = new MyPassesAdapter(this, loadPasses(), loadItems());
                adapter.setSelectionListener(this);
                listView.setAdapter(adapter);
            } else {
                if (purchaseChanged) {
                    reloadAll();
                }
                if (couponChanged) {
                    adapter.setCoupons(loadPasses());
                }
            }
        }
    }

    /**
     * Opens the user center with the screen transition. It is ignored while loadingView is
     * non-null and is attached to the header again after logout.
     */
    final View.OnClickListener userCenterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (loadingView == null) {
                UserCenterMainActivity.start(DrarinoMyPassesActivity.this);
                TransitionUtil.applyTransition(DrarinoMyPassesActivity.this);
            }
        }
    };


    /**
     * Attached to actionButton. It shows a confirmation dialog, and OK logs the user out.
     */
    private final View.OnClickListener purchaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (loadingView == null) {
                ConfirmDialog confirm = new ConfirmDialog();
                confirm.setListener(new ResultListener() {
                    @Override
                    public boolean onResult(DialogResult result) {
                        switch (result) {
                            case OK_CLICKED:
                                // After logout the header returns to the logged-out look and its
                                // click opens the user center again. The button is hidden, the
                                // cached passes array is dropped and the adapter gets an empty
                                // coupon list. Pass groups are left as they are.
                                AccountManager.getInstance().logout();
                                statusIcon.setImageResource(R.drawable.ic_user_unlogin);
                                statusText.setText(R.string.v5_user_not_login);
                                statusHint.setVisibility(View.VISIBLE);
                                statusContainer.setOnClickListener(userCenterClickListener);
                                actionButton.setVisibility(View.GONE);
                                passes = null;
                                if (adapter != null) {
                                    adapter.setCoupons(new ArrayList<Coupon>());
                                }
                                break;

                            case CANCEL_CLICKED:
                            case OUTSIDE_TOUCHED:
                                break;
                        }

                        return false;
                    }
                });

                // Removing any earlier fragment tagged "dialog" in the same transaction means
                // repeated taps leave a single confirmation on screen.
                FragmentManager manager = getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                Fragment prev = manager.findFragmentByTag("dialog");
                if (prev != null) {
                    transaction.remove(prev);
                }

                confirm.show(transaction, "dialog");
            }
        }
    };

    /**
     * Executes each non-null refresh task, then replaces the adapter's groups with a fresh copy
     * from passManager. Called for purchase changes and when server time completes.
     */
    final void reloadAll() {
        for (Task task : refreshTasks) {
            if (task != null) {
                task.execute();
            }
        }

        if (adapter != null) {
            adapter.setGroups(loadItems());
        }
    }

    private TextView footerText;
    /**
     * The shared StatusManager, fetched once in onCreate and used to register and remove
     * passListener.
     */
    StatusManager passManager;
    PullToRefreshListView listView;
    MyPassesAdapter adapter;
    View statusContainer;
    View actionButton;
    ImageView statusIcon;
    TextView statusText;
    TextView statusHint;
    /**
     * Set in onCreate to the layout's v2_loading view, replaced by the inflated overlay in
     * showLoadingView and set to null by hideLoadingView. While it is non-null, header and action
     * clicks do nothing.
     */
    View loadingView;
    ViewGroup loadingContainer;

    /**
     * Non-null from the moment a purchase is created until its status is handled. While it is set,
     * onSelected refuses to start another purchase.
     */
    PassPurchaseController purchaseTask;
    /**
     * Created on the first onUpdate of a purchase, then dismissed and set to null when the status
     * arrives.
     */
    LoadingDialog progressDialog;
    /**
     * The coupon handed to the current purchase. Its value decides whether a result toast appears.
     */
    Coupon pendingPass;
    /**
     * The array last returned by getSkuDetails inside loadPasses. onResume compares it by
     * reference, and logout sets it to null.
     */
    Coupon[] passes;
    /**
     * Set once onResume runs while logged in. From then on, passListener's data, purchase and
     * active callbacks no longer update the adapter, and coupon refreshes come through the
     * onResume batch.
     */
    boolean subscribed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        passManager = StatusManager.getInstance();
        setContentView(R.layout.ss_menu_pass);

        // Tapping the no-refund notice opens the purchase history with the screen transition.
        showNotice(getResources().getString(R.string.SS_NO_REFUND_NOTICE), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrarinoPassPurchaseHistoryActivity.start(DrarinoMyPassesActivity.this);
                TransitionUtil.applyTransition(DrarinoMyPassesActivity.this);
            }
        });

        loadingView = findViewById(R.id.v2_loading);
        loadingContainer = (ViewGroup) findViewById(R.id.v2_scroll_content);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        View emptyView = findViewById(R.id.v2_empty);
        // The list shows v2_empty whenever the adapter has no rows.
        listView.setEmptyView(emptyView);

        statusContainer = findViewById(R.id.status_container);
        statusContainer.setOnClickListener(userCenterClickListener);
        statusIcon = (ImageView) findViewById(R.id.status_user_icon);
        statusText = (TextView) findViewById(R.id.status_phone);
        statusHint = (TextView) findViewById(R.id.status_user_hint);
        actionButton = findViewById(R.id.status_user_center);
        actionButton.setOnClickListener(purchaseClickListener);

        footerText = (TextView) findViewById(R.id.footer_text);

        // Pull-to-refresh asks only for purchase data. When the batch ends, the header shows
        // whether everything is up to date and closes 800 ms later, so the label stays readable.
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh() {
                StatusManager.getInstance().request(new BatchBuilder(new BatchCallback() {
                    @Override
                    public void onComplete(UpdateResults res) {
                        // Skips the label if the refresh already ended or the list is gone when
                        // the callback arrives.
                        if (listView != null && listView.isRefreshing()) {
                            final int resId = res.allUpToDate ? R.string.v5_update_all_to_date : R.string.v5_update_fail;
                            listView.getLoadingLayoutProxy().setRefreshResultLabel(getString(resId));
                            ThreadUtils.postDelayedMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (listView != null) {
                                        listView.onRefreshComplete();
                                    }
                                }
                            }, 800);
                        }
                    }
                })
                        .requirePurchase()
                        .build()
                );
            }
        });

        // Pull and release share one label, and the refreshing and last-updated labels share
        // another; no loading drawable is shown.
        listView.getLoadingLayoutProxy().setLoadingDrawable(null);
        listView.getLoadingLayoutProxy().setPullLabel(getString(R.string.v5_pull_to_refresh_pull_label));
        listView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.v5_pull_to_refresh_pull_label));
        listView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.v5_pull_to_refresh_refreshing_label));
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.v5_pull_to_refresh_refreshing_label));

        // Listeners are registered before reloadPasses, so the first batch's refresh callbacks
        // reach passListener.
        passManager.addListener(passListener);
        refreshTasks.add(StatusManager.getInstance().getServerTime().addListener(refreshListener));
        reloadPasses();
    }

    @Override
    protected void onDestroy() {
        // The task list is emptied and both listeners are removed before the base teardown, so
        // later completions have nothing to run.
        refreshTasks.clear();
        passManager.removeListener(passListener);
        StatusManager.getInstance().getServerTime().removeListener(refreshListener);
        super.onDestroy();
    }

    /**
     * Always returns a new list. It is empty when the user is logged out, when coupon data does not
     * count as up to date, or when there are no sku details. As a side effect it caches the array that
     * onResume compares against.
     */
    private List<Coupon> loadPasses() {
        List<Coupon> passes = new ArrayList<>();
        if (AccountManager.getInstance().isLoggedIn() && StatusManager.getInstance().isUpToDate(UpdateType.Coupon)) {
            this.passes = StatusManager.getInstance().getSkuDetails(AccountManager.getInstance().getPhone());
            if (this.passes != null) {
                passes.addAll(Arrays.asList(this.passes));
            }
        }

        return passes;
    }

    /**
     * Copies the groups into a new list, so the adapter never holds passManager's own collection.
     */
    private List<PassGroup> loadItems() {
        return new ArrayList<PassGroup>(passManager.getGroups());
    }

    /**
     * When logged in, the header shows the phone number, its click is removed, the action button
     * appears and a coupon batch is requested. When logged out, the header is left unchanged. The
     * page-shown event is reported every time.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AccountManager.getInstance().isLoggedIn()) {
            statusIcon.setImageResource(R.drawable.ic_user_login);
            statusText.setText(AccountManager.getInstance().getPhone());
            statusHint.setVisibility(View.GONE);
            statusContainer.setOnClickListener(null);
            actionButton.setVisibility(View.VISIBLE);
            StatusManager.getInstance().request(new BatchBuilder(new BatchCallback() {
                @Override
                public void onComplete(UpdateResults updateResults) {
                    // Coupons are reloaded only if getSkuDetails now returns a different array
                    // object from the one cached by loadPasses. If the same instance comes back,
                    // couponChanged is false and the list stays as it is.
                    updateAdapter(false, passes != StatusManager.getInstance().getSkuDetails(AccountManager.getInstance().getPhone()));
                }
            })
                    .requireCoupon()
                    .build()
            );
            subscribed = true;
        }

        AnalyticsEvents.reportPageShown("DrarinoMyPassesActivity");
    }

    /**
     * Each time server time completes, the refresh tasks run again and the groups are reloaded.
     */
    private final Completable refreshListener = new Completable() {
        @Override
        public void onDone() {
            reloadAll();
        }
    };

    /**
     * Data, purchase and active changes update the adapter only until subscribed is set. The
     * refresh lifecycle shows the indicator before a refresh, switches to the loading overlay when
     * it starts, and clears both when the batch completes.
     */
    private final StateListener passListener = new StateListenerAdapter() {
        @Override
        public void onDataUsageChanged(UpdateResult status) {
            if (!subscribed) {
                updateAdapter(status.isChanged(), false);
            }
        }

        @Override
        public void onPurchaseChanged(UpdateResult status) {
            if (!subscribed) {
                updateAdapter(status.isChanged(), false);
            }
        }

        @Override
        public void onActiveChanged(UpdateResult status) {
            if (!subscribed) {
                updateAdapter(status.isChanged(), false);
            }
        }

        @Override
        public void onPreRefresh() {
            // Guarded so views are not touched after the activity is destroyed.
            if (getState() != ActivityState.DESTROYED) {
                findViewById(R.id.refresh_indicator).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRefreshStarted() {
            if (getState() != ActivityState.DESTROYED) {
                findViewById(R.id.refresh_indicator).setVisibility(View.INVISIBLE);
                showLoadingView();
            }
        }

        @Override
        public void onBatchComplete(UpdateResults status) {
            if (getState() != ActivityState.DESTROYED) {
                findViewById(R.id.refresh_indicator).setVisibility(View.INVISIBLE);
                hideLoadingView();

                // The batch result decides both the footer mode and which adapter data reloads.
                showContent(status);
            }
        }
    };

    /**
     * Inflates the overlay only when none exists, so repeated refresh starts never stack overlays.
     * It fills loadingContainer, gives the icon a fixed image level and a linearly interpolated
     * rotation, and uses a translucent background.
     */
    final void showLoadingView() {
        if (loadingView == null) {
            loadingView = getLayoutInflater().inflate(R.layout.v5_loading_layout, loadingContainer, false);
            loadingContainer.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView icon = (ImageView) loadingView.findViewById(R.id.loading_icon);
            icon.setImageLevel(8750);
            Animation rotate = AnimationUtils.loadAnimation(DrarinoMyPassesActivity.this, R.anim.rotate);
            rotate.setInterpolator(new LinearInterpolator());
            icon.setAnimation(rotate);
            TextView text = (TextView) loadingView.findViewById(R.id.loading_text);
            text.setText(R.string.v5_market_refresh);
            loadingView.setBackgroundColor(getResources().getColor(R.color.drarino_white_a50));
        }
    }

    /**
     * The animation is cleared before the view is removed. Setting loadingView to null enables
     * header clicks again and lets the next refresh inflate a fresh overlay.
     */
    final void hideLoadingView() {
        if (loadingView != null) {
            ImageView icon = (ImageView) loadingView.findViewById(R.id.loading_icon);
            icon.clearAnimation();
            loadingView.setVisibility(View.GONE);
            loadingContainer.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * A null status counts as carrier present with nothing changed. Otherwise allUpToDate doubles
     * as the carrier flag. Example: allUpToDate false with Coupon changed gives the reload footer
     * and reloads the coupons.
     */
    final void showContent(UpdateResults status) {
        if (status == null) {
            updateView(true, false, false);
        } else {
            updateView(status.allUpToDate, status.isChanged(UpdateType.Purchase), status.isChanged(UpdateType.Coupon));
        }
    }

    /** Off the CMCC carrier the footer becomes the tap-to-reload link. */
    final void showErrorView() {
        updateView(false, false, false);
    }

    /**
     * Restores the carrier footer and removes its click listener, leaving adapter data unchanged.
     */
    final void hideErrorView() {
        updateView(true, false, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 42 go to the running purchase. "trade_no" and "pay_type" are
        // passed as message and transaction, and both are null when no data came back. The result
        // is dropped if no purchase is in flight; other codes go to the base class.
        if (requestCode == 42) {
            if (purchaseTask != null) {
                String message = null, transaction = null;
                if (data != null) {
                    message = data.getStringExtra("trade_no");
                    transaction = data.getStringExtra("pay_type");
                }
                purchaseTask.onPaymentResult(resultCode, message, transaction);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Shows a toast for the given string resource; non-positive ids show nothing
    private void showResult(int resId) {
        // The purchase handlers pass -1 for passes with a non-zero value, which suppresses the
        // toast.
        if (resId > 0) {
            ReplaceableToast.makeText(this, getString(resId), 2000);
        }
    }

    /**
     * A null coupon is ignored. Otherwise the checks run in order: carrier present, network
     * connected, operator pass id found, no purchase running. The first check that fails becomes
     * the toast. When all pass, a controller, pendingPass and a PassOrder are set up and the
     * purchase starts.
     */
    @Override
    public final void onSelected(final Coupon coupon) {
        if (coupon != null) {
            String errorMessage = null;
            PassOrder order = null;

            if (!PassUtils.hasCarrier()) {
                errorMessage = getString(R.string.SS_PASS_PAYMENT_ERROR_NO_CARRIER_TOAST);
            } else if (!DeviceInfo.isNetworkConnected()) {
                errorMessage = getString(R.string.v5_purchase_no_network);
            } else {
                // Settings are loaded before the carrier type is read. The carrier's name is the
                // key into passIdsByOperator, so a missing entry gives a null id and an empty
                // entry gives an empty id; both produce the pass-id-empty toast.
                CoreSettings.load();
                Carrier carrier = DeviceInfo.parseCarrierType(CoreSettings.getCarrierType());
                String orderId = coupon.passIdsByOperator.containsKey(carrier.name()) ? coupon.passIdsByOperator.get(carrier.name()) : null;
                if (TextUtils.isEmpty(orderId)) {
                    errorMessage = getString(R.string.v5_purchase_pass_id_empty);
                } else if (purchaseTask != null) {
                    errorMessage = getString(R.string.v5_purchase_is_running);
                } else {
                    purchaseTask = new PassPurchaseController(this, new PurchaseStatusListener() {
                        @Override
                        public void onUpdate() {
                            // The dialog is shown once per purchase and cannot be cancelled.
                            // Coupons with a positive value use the purchase message; zero or less
                            // use the add message.
                            if (progressDialog == null) {
                                progressDialog = new LoadingDialog();
                                progressDialog.setMessage(getString(coupon.value > 0 ? R.string.v5_purchase_progress : R.string.v5_purchase_add_progress));
                                progressDialog.setCancelable(false);
                                FragmentManager manager = getFragmentManager();
                                progressDialog.show(manager, null);
                            }
                        }

                        @Override
                        public void onActivationChanged(boolean active) {
                            // When activation turns active, active data is refreshed. onStart and
                            // onEnd are overridden empty, so the base hooks do nothing for this
                            // request.
                            if (active) {
                                new MyPassesAction(DrarinoMyPassesActivity.this) {
                                    @Override
                                    protected void createRequest(BatchBuilder requester) {
                                        requester.requireActive();
                                    }

                                    @Override
                                    protected void onStart() {

                                    }

                                    @Override
                                    protected void onEnd() {

                                    }
                                }.execute();
                            }
                        }

                        @Override
                        public void onPurchaseStatus(final String orderId, final String message, final PurchaseStatus status) {
                            // Both successful and ongoing statuses record a PendingOrder. The
                            // merchant id is looked up again by carrier, null orderId and message
                            // become empty strings, the current server time is the timestamp and
                            // the coupon's obsolete time is kept.
                            if (status.isSuccess() || status.isOngoing()) {
                                CoreSettings.load();
                                final Carrier carrier = DeviceInfo.parseCarrierType(CoreSettings.getCarrierType());
                                final String merchantOrder = coupon.passIdsByOperator.containsKey(carrier.name()) ?
                                        coupon.passIdsByOperator.get(carrier.name()) : null;
                                StatusManager.getInstance().addPurchase(PendingOrder.create(
                                        merchantOrder,
                                        orderId == null ? "" : orderId,
                                        coupon.title,
                                        coupon.description,
                                        carrier.toString(),
                                        coupon.value,
                                        message == null ? "" : message,
                                        StatusManager.getInstance().getServerTime().getServerTime(),
                                        coupon.obsoleteTime
                                ));
                            }

                            // On success, purchase and coupon data are refreshed first.
                            // purchaseTask stays set, blocking new purchases, until that refresh
                            // returns. Only then are the shortcut added, the dialog dismissed and
                            // the toast shown.
                            if (status.isSuccess()) {
                                new MyPassesAction(DrarinoMyPassesActivity.this) {
                                    @Override
                                    protected void onStart() {

                                    }

                                    @Override
                                    protected void createRequest(BatchBuilder requester) {
                                        requester.requirePurchase().requireCoupon();
                                    }

                                    @Override
                                    protected void onEnd() {

                                    }

                                    @Override
                                    protected void onResult(UpdateResults results) {
                                        super.onResult(results);
                                        LauncherFolderActivity.addShortcut(DrarinoMyPassesActivity.this, false);
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                        purchaseTask = null;

                                        // SUCCESS shows the success toast only for zero-value
                                        // passes. REPEATED shows the order-confirmed toast. Other
                                        // statuses show the failure toast, again only for
                                        // zero-value passes.
                                        switch (status) {
                                            case SUCCESS:
                                                showResult(pendingPass.value != 0 ? -1 : R.string.v5_purchase_toast_success);
                                                break;
                                            case REPEATED:
                                                showResult(R.string.SS_PASS_PAYMENT_ERROR_ORDER_CONFIRMED);
                                                break;
                                            default:
                                                showResult(pendingPass.value != 0 ? -1 : R.string.v5_purchase_toast_fail);
                                                break;
                                        }
                                    }
                                }.execute();
                            } else {
                                // For statuses that are not successful, the dialog and
                                // purchaseTask are cleared at once, with no data refresh.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                purchaseTask = null;

                                switch (status) {
                                    case SUCCESS:
                                        showResult(pendingPass.value != 0 ? -1 : R.string.v5_purchase_toast_success);
                                        break;
                                    case REPEATED:
                                        showResult(R.string.SS_PASS_PAYMENT_ERROR_ORDER_CONFIRMED);
                                        break;
                                    default:
                                        showResult(pendingPass.value != 0 ? -1 : R.string.v5_purchase_toast_fail);
                                        break;
                                }
                            }
                        }
                    });

                    // Order fields are copied from the coupon: couponId is the product id, summary
                    // the product type, description the currency, title the name and value the
                    // price.
                    pendingPass = coupon;
                    order = new PassOrder();
                    order.productId = coupon.couponId;
                    order.productType = coupon.summary;
                    order.orderId = orderId;
                    order.currency = coupon.description;
                    order.productName = coupon.title;
                    order.price = coupon.value;
                }
            }

            // errorMessage is null only when the final branch ran, so purchaseTask and order are
            // both non-null on the startPurchase path.
            if (errorMessage != null) {
                ReplaceableToast.makeText(this, errorMessage, 2000);
            } else {
                purchaseTask.startPurchase(order);
            }
        }
    }
}
