/*
 * Runs the pass store screen: a pull-to-refresh list backed by PassListAdapter, an action bar with
 * a popup menu and a traffic button, and a full-frame loading overlay. onCreate wires the views,
 * the adapter callbacks and refresh handling. It then waits for StatusManager to become ready
 * before registering state listeners and starting a StorePurchaseAction. Pass-state, server-time
 * and app-change events all lead to adapter.refresh(), which is skipped while paused or destroyed.
 * onDestroy undoes the listener registrations, the feedback broadcast receiver and the static
 * instance reference, so each of these must stay paired with its setup in onCreate.
 */
package com.opera.max.ui.pass;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.opera.max.R;
import com.opera.max.core.AppSettings;
import com.opera.max.core.SettingKey;
import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.pay.WeixinHandler;
import com.opera.max.core.update.AppList;
import com.opera.max.core.update.BatchBuilder;
import com.opera.max.core.update.ImageLoadListener;
import com.opera.max.core.update.ImageLoader;
import com.opera.max.core.update.PassActivation;
import com.opera.max.core.update.PassGroup;
import com.opera.max.core.update.PassPromo;
import com.opera.max.core.update.PassSlotChecker;
import com.opera.max.core.update.ReadyCallback2;
import com.opera.max.core.update.StateListener;
import com.opera.max.core.update.StatusManager;
import com.opera.max.core.update.UpdateResults;
import com.opera.max.core.update.UpdateType;
import com.opera.max.core.upgrade.UpgradeManager2;
import com.opera.max.core.util.AnalyticsEvent;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.util.BitmapUtils;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.core.util.ShortcutHelper;
import com.opera.max.core.util.StorageUtils;
import com.opera.max.core.util.StreamUtils;
import com.opera.max.core.util.Task;
import com.opera.max.core.util.ThreadUtils;
import com.opera.max.core.web.AppChangeListener;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.Completable;
import com.opera.max.share.ShareContent;
import com.opera.max.share.ShareDialog;
import com.opera.max.ui.BaseActivity;
import com.opera.max.ui.base.ActivityState;
import com.opera.max.ui.base.TransitionUtil;
import com.opera.max.ui.notifier.NotifierManager;
import com.opera.max.ui.pass.dialogs.AppChooserDialog;
import com.opera.max.ui.pass.dialogs.PassGroupDialog;
import com.opera.max.ui.pass.dialogs.RunSilentlyDialog;
import com.opera.max.ui.pulltorefresh.OnRefreshListener;
import com.opera.max.ui.pulltorefresh.PullToRefreshListView;
import com.opera.max.ui.v2.BoostDebugActivity;
import com.opera.max.ui.packagequery.ItemMenuPopup;
import com.opera.max.ui.packagequery.MenuItem2;
import com.opera.max.ui.packagequery.MenuItemListener;
import com.opera.max.ui.packagequery.MenuStyle;
import com.opera.max.ui.v5.trafficsell.SellMainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the MenuItemListener for its own image popup, so the chosen popup entries arrive
 * in onItemSelected.
 */
public class DrarinoPassStoreActivity extends BaseActivity implements MenuItemListener {
    @InjectView(R.id.pass_store_main)
    private FrameLayout mMainContainer;

    /**
     * Built lazily on the first tap of the action bar menu icon and reused afterwards; it stays
     * null until then.
     */
    ItemMenuPopup imageMenu = null;

    /**
     * Overlay inside mMainContainer that is non-null exactly while shown. This lets
     * showLoadingView and hideLoadingView be called repeatedly without stacking overlays or
     * removing one twice.
     */
    View loadingView;

    /**
     * Set in onCreate and reset to null in onDestroy, so getInstance returns null outside that
     * span.
     */
    private static DrarinoPassStoreActivity instance;

    PassListAdapter adapter;
    /**
     * When true, changeListener and appListener skip their adapter refresh.
     */
    boolean paused;

    StateListener passListener;
    AppChangeListener appListener;

    @InjectView(R.id.pass_store_list)
    PullToRefreshListView mList;

    /**
     * Holds the Task returned when changeListener is added to the server time. It is cleared in
     * onDestroy together with the other listener removals.
     */
    final List<Task> registrations = new ArrayList<Task>();

    /**
     * Refreshes the list when the server time changes. The paused and DESTROYED checks keep it
     * away from an inactive or torn-down screen, and the null check covers onDestroy having
     * cleared adapter.
     */
    final Completable changeListener = new Completable()
    {
        @Override
        public void onDone()
        {
            if (paused) return;
            if (state != ActivityState.DESTROYED) {
                if (adapter != null) adapter.refresh();
            }
        }
    };

    public static DrarinoPassStoreActivity getInstance()
    {
        return instance;
    }

    /**
     * Does nothing while an overlay is already up, so several callers can share one overlay.
     */
    final void showLoadingView() {
        if (loadingView == null) loadingView = createLoadingView(mMainContainer);
    }

    final void hideLoadingView() {
        if (loadingView != null) {
            removeLoadingView(loadingView);
            loadingView = null;
        }
    }

    /**
     * Performs the same refresh as the listeners, but without their paused or destroyed checks.
     */
    final void updateContent() {
        if (adapter != null) adapter.refresh();
    }

    // Subscribes to pass state and app changes once; skipped if already registered
    private void registerListeners() {
        // passListener doubles as the registered flag: it is set here and cleared in onDestroy. A
        // second call therefore adds no duplicate listeners, and onDestroy only unregisters when
        // this code ran.
        if (passListener == null) {
            passListener = new StoreStateListener(this);
            StatusManager.getInstance().addListener(passListener);
            registrations.add(StatusManager.getInstance().getServerTime().addListener(changeListener));
            // appListener must already be assigned here; onCreate creates it before adding the
            // ready callback that calls this method.
            appListener.register();
        }
    }

    private View createLoadingView(FrameLayout frame)
    {
        // Inflating with frame as parent but attachToRoot false resolves the layout attributes
        // against the frame. The view is then added explicitly with MATCH_PARENT so it covers the
        // whole frame.
        View loadingView = getLayoutInflater().inflate(R.layout.loading_window, frame, false);
        frame.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        
        ImageView circle = (ImageView) loadingView.findViewById(R.id.clock);
        circle.setImageLevel(8750);
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.loading_rotation);
        // A linear interpolator keeps the spinner rotating at a constant speed instead of easing
        // at each cycle.
        rotation.setInterpolator(new LinearInterpolator());
        circle.setAnimation(rotation);

     
        TextView text = (TextView) loadingView.findViewById(R.id.loading_text);
        text.setText(R.string.loading_text);

       
        loadingView.setBackgroundColor(getResources().getColor(R.color.loading_background));
        return loadingView;
    }

    /**
     * Static and independent of the loadingView field, so it also removes the per-frame overlays
     * created in the adapter callbacks. It stops the spinner animation before hiding the view,
     * then detaches the view only if it still has a parent.
     */
    static void removeLoadingView(View loadingView) {
        ImageView circle = (ImageView) loadingView.findViewById(R.id.clock);
        circle.clearAnimation();
        loadingView.setVisibility(View.GONE);
        ViewParent parent = loadingView.getParent();
        if (parent != null) {
            ViewGroup frame = (ViewGroup)parent;
            frame.removeView(loadingView);
        }
    }

    private BroadcastReceiver feedbackReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Published before any view setup, so getInstance returns this activity from the start of
        // onCreate.
        instance = this;

        setContentView(R.layout.product_manager_list_container);
        // Must follow setContentView, because the generated injector looks up pass_store_list and
        // pass_store_main in the inflated layout. The rest of onCreate relies on mList and
        // mMainContainer being filled.
        ButterKnife.inject(this);

        ActionBar bar = getActionBar();
        if (bar != null) {
            
            bar.setCustomView(R.layout.action_bar);
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            bar.setDisplayShowCustomEnabled(true);
            TextView title = (TextView)findViewById(R.id.action_bar_title);
            if (title != null) {
                CharSequence label = getTitle();
                // getTitle can return null; the empty-string fallback avoids calling toString on
                // null.
                if (label == null) label = "";
                title.setText(label.toString());
            }
            ImageView menu = (ImageView)findViewById(R.id.action_bar_menu);
            menu.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The popup is built only once. A PopupMenu anchored to mList is created only
                    // to obtain a Menu that R.menu.root_menu_nomask can be inflated into. Each
                    // entry's id, title, icon and condensed title are then copied into a MenuItem2
                    // for the custom ItemMenuPopup.
                    if (null == imageMenu)
                    {
                        imageMenu = new ItemMenuPopup(DrarinoPassStoreActivity.this, MenuStyle.ImageMenu);
                        imageMenu.setItemListener(DrarinoPassStoreActivity.this);

                        PopupMenu popupMenu =  new PopupMenu(DrarinoPassStoreActivity.this, mList);
                        Menu menu = popupMenu.getMenu();
                        getMenuInflater().inflate(R.menu.root_menu_nomask, menu);

                        for (int i = 0; i < menu.size(); i++)
                        {
                            android.view.MenuItem item = menu.getItem(i);
                            MenuItem2 item2= new MenuItem2(item.getItemId(), (String)item.getTitle(), item.getIcon(), (String)item.getTitleCondensed());


                            imageMenu.addItem(item2);

                        }
                        getResources();
                    }

                    // Later taps toggle the popup: a showing popup is dismissed, otherwise it
                    // opens at the top right of the window, offset by the menu_popup_margin
                    // dimensions.
                    if (imageMenu.isShowing())
                    {
                        imageMenu.dismiss();
                    }
                    else
                    {



                        imageMenu.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, (int)getResources().getDimension(R.dimen.menu_popup_margin_x), (int)getResources().getDimension(R.dimen.menu_popup_margin_y));
                    }
                }
            });

            ImageView traffic = (ImageView)findViewById(R.id.action_bar_traffic);
            traffic.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    StatAgentManager.getInstance().trackEvent(AnalyticsEvent.MY_TRAFFIC_PAGE_DISPLAYED.name());

                    final Intent intent = new Intent(DrarinoPassStoreActivity.this, DrarinoPassPkgActivity.class);
                    startActivity(intent);
                    TransitionUtil.applyTransition(DrarinoPassStoreActivity.this);
                }
            });

        }

        
        // Each adapter callback maps a list action to a screen or a StorePurchaseAction. The
        // purchase actions differ only in how progress is shown (an overlay on the tapped frame or
        // the list's refresh header) and in which batch requirement configure adds.
        adapter = new PassListAdapter(getLayoutInflater(), mList, new PassListListener()
        {
            @Override
            public void onEmptyNoticeClicked(final FrameLayout frame)
            {
                // The overlay is attached to the frame passed in by the adapter, not to
                // mMainContainer, so only that frame is covered. The view field prevents a second
                // overlay if prepare runs again before finish.
                new StorePurchaseAction(DrarinoPassStoreActivity.this)
                {
                    private View view;

                    @Override
                    final void prepare()
                    {
                        if (view == null) view = createLoadingView(frame);
                    }

                    @Override
                    final void finish()
                    {
                        if (view != null)
                        {
                            removeLoadingView(view);
                            view = null;
                        }
                    }
                }.run(true);
            }

            @Override
            public void onLoadingClicked(final FrameLayout frame)
            {
                new StorePurchaseAction(DrarinoPassStoreActivity.this)
                {
                    private View view;

                    @Override
                    final void prepare()
                    {
                        if (view == null) view = createLoadingView(frame);
                    }

                    @Override
                    final void finish()
                    {
                        if (view != null)
                        {
                            removeLoadingView(view);
                            view = null;
                        }
                    }

                    // Unlike the empty-notice action, this one adds requireStore to the batch.
                    @Override
                    final void configure(BatchBuilder build) {
                        build.requireStore();
                    }
                }.run(true);
            }

            @Override
            public void onStoreClicked()
            {
                new StorePurchaseAction(DrarinoPassStoreActivity.this)
                {
                    // Progress here is shown in the list's own pull-to-refresh header rather than
                    // in an overlay. mList is null after onDestroy, hence the checks.
                    @Override
                    final void prepare()
                    {
                        if (mList != null) {
                            mList.setRefreshing();
                        }
                    }

                    @Override
                    final void finish()
                    {
                        if (mList != null) {
                            mList.onRefreshComplete();
                        }
                    }

                    @Override
                    final void configure(BatchBuilder build)
                    {
                        build.requireActive();
                    }
                }.run(true);
            }

            @Override
            public void onPassClicked(AppList item)
            {
                // Tapping a pass and its delete action both open the detail screen for
                // item.source.key.
                PassDetailActivity.start(DrarinoPassStoreActivity.this, item.source.key);
                TransitionUtil.applyTransition(DrarinoPassStoreActivity.this);
            }

            @Override
            public void onPassRenewClicked(AppList item)
            {
                AppChooserDialog.showAppChooserByPackage(DrarinoPassStoreActivity.this, item.getFirstAvailable());
            }

            @Override
            public void onPassShareClicked(AppList item)
            {
                // Passes with hasLimit go to the VPN launch-or-prompt flow. Others open the app
                // chooser for the first available entry of the item.
                if (item.source.hasLimit)
                {
                    AppChooserDialog.launchOrPromptVpn(DrarinoPassStoreActivity.this);
                }
                else {
                    AppChooserDialog.showAppChooser(DrarinoPassStoreActivity.this, item.getFirstAvailable());
                }
            }

            @Override
            public void onPassDeleteClicked(AppList item)
            {
                PassDetailActivity.start(DrarinoPassStoreActivity.this, item.source.key);
                TransitionUtil.applyTransition(DrarinoPassStoreActivity.this);
            }

            @Override
            public void onPromoClicked(final PassPromo promo)
            {
                // A promo without an icon passes a null URL to the loader.
                String iconUrl = promo.icon == null ? null : promo.icon.url;
                ImageLoader.getInstance(DrarinoPassStoreActivity.this).loadImage(iconUrl, new ImageLoadListener()
                {
                    @Override
                    public void onLoadStarted()
                    {
                    }

                    @Override
                    public void onLoadComplete(String url, Drawable drawable)
                    {
                        // On completion or failure, the share dialog opens with the promo title,
                        // the description and a share link built from couponId. Only the image
                        // varies: the bundled avatar is used when no drawable arrives or the load
                        // fails.
                        if (drawable != null) {
                            showShareDialog (promo.title, promo.description, String.format("http://share.example/share.html?cid=%s", promo.couponId), BitmapUtils.toBitmap(drawable, true));
                        } else {
                            showShareDialog (promo.title, promo.description, String.format("http://share.example/share.html?cid=%s", promo.couponId), BitmapFactory.decodeResource(getResources(), R.drawable.avatar_48dp));
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        showShareDialog (promo.title, promo.description, String.format("http://share.example/share.html?cid=%s", promo.couponId), BitmapFactory.decodeResource(getResources(), R.drawable.avatar_48dp));
                    }

                    // A cancelled load shows no dialog.
                    @Override
                    public void onLoadCancelled() {

                    }
                });
                // The click is tracked immediately with couponId and title, whether or not the
                // image load later completes.
                Map<String, String> params = AnalyticsEvents.buildParams("couponId", promo.couponId, "title", promo.title);
                StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.RED_PACKAGE_BANNER_CLICKED.name(), params);
            }

            @Override
            public void onAddPassClicked()
            {
                openMyPasses();
            }

            @Override
            public void onPurchasedPassClicked(PassGroup passGroup)
            {
                PassGroupDialog.show(DrarinoPassStoreActivity.this, passGroup);
            }
        });
        mList.setAdapter(adapter);
        mList.setOnRefreshListener(new OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh()
            {
                new StorePurchaseAction(DrarinoPassStoreActivity.this)
                {
                    @Override
                    final void onResult(UpdateResults results)
                    {
                        // The header is labelled only while it is still refreshing. Success
                        // requires both the Store and the Active results to succeed; for example,
                        // Store succeeding but Active failing gives the failure text. The header
                        // closes 800 ms later, keeping the label visible until then, and
                        // super.onResult still runs afterwards.
                        if (mList != null && mList.isRefreshing())
                        {
                            boolean allDone = results.getResult(UpdateType.Store).isSuccess() && results.getResult(UpdateType.Active).isSuccess();
                            int updateStringId = allDone ? R.string.en_txt_refresh_succeeded : R.string.en_txt_refresh_failed;
                            mList.getLoadingLayoutProxy().setRefreshResultLabel(getString(updateStringId));
                            ThreadUtils.postDelayedMain(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (mList != null) {
                                        mList.onRefreshComplete();
                                    }
                                }
                            }, 800);
                        }

                        super.onResult(results);
                    }

                    // Empty hooks: the pull gesture already shows the refresh header, so no
                    // overlay is added.
                    @Override
                    final void prepare(){}

                    @Override
                    final void finish(){}
                }.run(true);

                // Alongside the store update, pass activation is refreshed and the adapter's state
                // is detached.
                PassActivation.refresh();

                if (adapter != null) {
                    adapter.detachState();
                }
            }
        });

        mList.setVerticalScrollBarEnabled(false);
        // No loading drawable is set, so the header shows text labels only, with the same text for
        // pull and release.
        mList.getLoadingLayoutProxy().setLoadingDrawable(null);
        mList.getLoadingLayoutProxy().setPullLabel(getString(R.string.en_txt_pulltorefresh_pulllabel));
        mList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.en_txt_pulltorefresh_pulllabel));
        mList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.en_txt_pulltorefresh_refreshlabel));
        mList.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.en_txt_pulltorefresh_last_updated));

    
        // Applies the same guarded refresh as changeListener, triggered by application changes. It
        // is registered in registerListeners and unregistered in onDestroy.
        appListener = new AppChangeListener()
        {
            @Override
            public void onAppChanged(ApplicationManager applicationManager)
            {
                if (paused) return;
                if (state != ActivityState.DESTROYED) {
                    if (adapter != null) adapter.refresh();
                }
            }
        };

        // Covers the screen until StatusManager reports ready; onReady hides it again.
        showLoadingView();
        StatusManager.getInstance().addReadyCallback(new ReadyCallback2()
        {
            @Override
            public void onReady()
            {
                // The activity may be destroyed before StatusManager becomes ready. Registering
                // only while it is alive avoids adding listeners after onDestroy has already run
                // its removals.
                if (getState() != ActivityState.DESTROYED) registerListeners();
                hideLoadingView();
                if (getState() != ActivityState.DESTROYED) {
                    // The initial store action reuses the shared main overlay. Because
                    // showLoadingView ignores a second call, its prepare and finish hooks cannot
                    // stack overlays.
                    new StorePurchaseAction(DrarinoPassStoreActivity.this)
                    {
                        @Override
                        final void prepare()
                        {
                            showLoadingView();
                        }

                        @Override
                        final void finish()
                        {
                            hideLoadingView();
                        }
                    }.run(false);
                }
            }
        });

        // Runs once per install. The INSTALLED_SHORTCUT setting is written after the attempt, even
        // when there is no launch intent, so later onCreate calls never retry.
        if (!AppSettings.getInstance(this).getSetting(SettingKey.INSTALLED_SHORTCUT)) {
            Intent shortcut = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (shortcut != null) {
                if (!shortcut.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    shortcut.addCategory(Intent.CATEGORY_LAUNCHER);
                }

                // The launch intent is given the launcher category, starts a new task and has its
                // package cleared. It is then handed to ShortcutHelper with the shortcut name and
                // the avatar icon.
                shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcut.setPackage(null);
                ShortcutHelper.createShortcut(this, getResources().getString(R.string.shortcut_name), Intent.ShortcutIconResource.fromContext(this, R.drawable.avatar_48dp), shortcut);
            }
            AppSettings.getInstance().setSetting(SettingKey.INSTALLED_SHORTCUT, true);
        }

    
        FeedbackActivity.fetchUnreadRepliedCount();
        // Registered here and unregistered in onDestroy. Each action_feedback_read broadcast
        // dismisses the feedback notifier entry.
        if (feedbackReceiver == null) {
            feedbackReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && "action_feedback_read".equals(intent.getAction())) {
                        NotifierManager.getInstance().dismiss("feedback");
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_feedback_read");
            registerReceiver(feedbackReceiver, intentFilter);
        }
    
    }

    final void openMyPasses()
    {
        DrarinoMyPassesActivity.start(DrarinoPassStoreActivity.this);
        TransitionUtil.applyTransition(DrarinoPassStoreActivity.this);
    }

    /**
     * graphRedPacket is either handed to the share dialog or recycled when WeixinHandler reports
     * it unavailable, so the caller must not use the bitmap afterwards.
     */
    final void showShareDialog(String title, String text, String url, Bitmap graphRedPacket)
    {
        WeixinHandler.getInstance();
        if (WeixinHandler.isAvailable()) {
            ShareContent content = ShareContent.create();
            content.setPageUrl(url);
            content.setTitle(title);
            content.setText(text);
            content.setImage(graphRedPacket);
            ShareDialog.show2(getFragmentManager(), content);
        }
        else {
            ReplaceableToast.makeText(DrarinoPassStoreActivity.this, getString(R.string.v5_sell_invite_friend_weixin_not_supported), 2000);
            // No dialog takes the bitmap on this path, so it is recycled after the 2000 ms toast
            // is shown.
            graphRedPacket.recycle();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // Undoes registerListeners only if it actually ran. The server-time listener is removed
        // with the same changeListener object it was added with.
        if (passListener != null) {
            registrations.clear();
            StatusManager.getInstance().removeListener(passListener);
            StatusManager.getInstance().getServerTime().removeListener(changeListener);
            appListener.unregister();
            appListener = null;
            passListener = null;
        }
        // Clearing mList and adapter makes the later callbacks that null-check them do nothing
        // after destruction. These include the delayed refresh completion, the purchase hooks and
        // the listeners.
        instance = null;
        mList = null;
        adapter = null;
        if (feedbackReceiver != null) {
            unregisterReceiver(feedbackReceiver);
            feedbackReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A popup left open when the screen was last left is closed on return.
        if (null != imageMenu && imageMenu.isShowing()) {
            imageMenu.dismiss();
        }

        AnalyticsEvents.reportPageShown("DrarinoPassStoreActivity");
    }

    /**
     * Dispatches on the MenuItem2 id copied from the inflated menu. Some cases compare against
     * string resource ids rather than menu item ids, and an unmatched id returns without action.
     */
    @Override
    public void onItemSelected(MenuItem2 item)
    {
        switch(item.id)
        {
            case R.id.action_list:
                openMyPasses();



                break;
            case R.id.action_settings:
                StatAgentManager.getInstance().trackEvent(AnalyticsEvent.MENU_SETTINGS_CLICKED.name());
                SettingsActivity.start(this);
                TransitionUtil.applyTransition(this);
                break;
            case R.id.action_share:
                StatAgentManager.getInstance().trackEvent(AnalyticsEvent.MENU_SHARE_CLICKED.name());
                // The logo is decoded anew on every share, because showShareDialog may recycle the
                // bitmap.
                showShareDialog (getResources().getString(R.string.v5_recommend_title), getResources().getString(R.string.v5_recommend_sub_title),
                        "http://home.example/", BitmapFactory.decodeResource(getResources(), R.drawable.v5_drarino_logo_icon));
                 break;

            case R.id.action_upgrade:
                StatAgentManager.getInstance().trackEvent(AnalyticsEvent.MANUALLY_UPGRADE_CLICKED.name());
                UpgradeManager2.getInstance().checkForUpgrade();
                break;

            case R.id.action_feedback:
                StatAgentManager.getInstance().trackEvent(AnalyticsEvent.MENU_FEEDBACK_CLICKED.name());
                FeedbackActivity.launch(this);
                break;

            case R.id.action_settraffic:
                SellMainActivity.launch(this);
                TransitionUtil.applyTransition(this);
                break;
            case R.id.action_exit:
            {
                StatAgentManager.getInstance().trackEvent(AnalyticsEvent.MENU_EXIT_CLICKED.name());
                DialogFragment dlg = new RunSilentlyDialog();
                FragmentManager fm = this.getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // Any earlier fragment tagged "dialog" is removed in the same transaction that
                // shows the new one, so only one such dialog is shown at a time.
                Fragment fragmentPrev = fm.findFragmentByTag("dialog");
                if (fragmentPrev != null) {
                    fragmentTransaction.remove(fragmentPrev);
                }

                dlg.show(fragmentTransaction, "dialog");
                break;
            }
            case R.string.drarino_menu_net_check:
                PassSlotChecker.getInstance().requestCheckNow();
                break;
            case R.string.v2_title_debug:
            {
                Intent intent = new Intent(this, BoostDebugActivity.class);
                // If no activity resolves for the intent, the exception is swallowed and nothing
                // opens.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // debug screen not available; ignore
                }
                break;
            }

            case R.string.drarino_menu_copy_db:
            {
                // Copies the boost.db database file into the external cache directory under the
                // same name. Nothing is copied when the database file does not exist, and any
                // exception is printed and swallowed.
                String dbPath = getDatabasePath("boost.db").getAbsolutePath();
                String dumpPath = getExternalCacheDir().getAbsolutePath() + File.separator + "boost.db";
                InputStream in = null;
                OutputStream out = null;
                try
                {
                    if (new File(dbPath).exists())
                    {
                        in = new FileInputStream(dbPath);
                        out = new FileOutputStream(dumpPath);
                        StorageUtils.copyStream(in, out);
                        out.flush();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                finally
                {
                    // Runs on both success and failure; in and out are still null when the
                    // database file was missing.
                    StreamUtils.closeQuietly(in);
                    StreamUtils.closeQuietly(out);
                }
                break;
            }

            default:
                return;
        }
    }


}
