/*
 * Shows one pass group with its products and runs the purchase flow for the product the user
 * selects. onCreate reads the pass id from the intent, binds views and calls loadPass. loadPass
 * fetches the AppList from StatusManager, inflates a header chosen by limit type, builds one radio
 * button per product, and reselects the previous product or the first available one. Checking a
 * radio sets selectedProduct, the texts and the buy button state. The buy button checks SIM,
 * network and carrier, then creates a PassPurchaseController whose listener records orders, shows
 * loading dialogs and reloads the pass after a refresh.
 */
package com.opera.max.ui.pass;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.opera.max.R;
import com.opera.max.core.account.AccountManager;
import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.update.AppList;
import com.opera.max.core.update.BatchBuilder;
import com.opera.max.core.update.BatchCallback;
import com.opera.max.core.update.ImageLoader;
import com.opera.max.core.update.LimitType;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PassApp;
import com.opera.max.core.update.PendingOrder;
import com.opera.max.core.update.StatusManager;
import com.opera.max.core.update.UpdateResults;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.util.Carrier;
import com.opera.max.core.util.DailyLimitedTasks;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.core.util.ViewUtils;
import com.opera.max.core.web.AppChangeListener;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.download.DownloadController;
import com.opera.max.download.DownloadListener;
import com.opera.max.download.DownloadRequest;
import com.opera.max.ui.base.ActivityState;
import com.opera.max.ui.base.ByteSize;
import com.opera.max.ui.base.DurationUnit;
import com.opera.max.ui.base.IntegerSizeFormatter;
import com.opera.max.ui.base.LocalizedTimeFormatter;
import com.opera.max.ui.base.TimeSpan;
import com.opera.max.ui.pass.dialogs.AppChooserDialog;
import com.opera.max.ui.pass.dialogs.DialogResult;
import com.opera.max.ui.pass.dialogs.LoadingDialog;
import com.opera.max.ui.pass.dialogs.LoginGuideDialog;
import com.opera.max.ui.pass.dialogs.ResultListener;
import com.opera.max.ui.v6.usercenter.UserCenterMainActivity;

import java.util.ArrayList;
import java.util.List;

public class PassDetailActivity extends PassBaseActivity implements View.OnClickListener {
    @InjectView(R.id.scroll)
    ScrollView mScrollView;
    @InjectView(R.id.app_icon)
    private ImageView mPackageIconView;
    @InjectView(R.id.pass_title)
    TextView mPassTitleTxt;
    @InjectView(R.id.pass_price)
    TextView mPassPriceTxt;
    @InjectView(R.id.product_list)
    private GridRadioGroup mProductContainer;
    @InjectView(R.id.pass_open_app)
    private TextView mOpenAppButton;
    @InjectView(R.id.buy_button)
    TextView mBuyButton;
    @InjectView(R.id.pass_detail_empty)
    private View mPassEmptyView;

    /**
     * Obtained in onCreate. downloadListener is added to it there and removed in onDestroy.
     */
    private DownloadController downloadController;
    private ImageLoader imageLoader;
    /**
     * Pass group currently shown. It is null when StatusManager has no group for the id; loadPass
     * and updateOpenAppButton check this through isPassMissing before reading pass.source.
     */
    AppList pass;
    /**
     * Product whose radio is checked. It is kept across loadPass calls so a reload can reselect
     * the same passId, and the buy and chooser actions read it.
     */
    Pass selectedProduct;
    TextView priceDescView;
    FrameLayout detailContainer;
    private View expandContainer;
    private DetailPageExpandContentHelper detailHelper;
    /**
     * Set only while a purchase runs: doPassPurchase creates it, dismissDialogs clears it, and
     * onActivityResult forwards payment results to it.
     */
    PassPurchaseController paymentController;
    /**
     * Progress dialog shown under the tag LoadingProgress, the same tag onCreate looks for.
     */
    LoadingDialog loadingDialog;


    public static void start(Context context, String passId) {
        context.startActivity(createIntent(context, passId));
    }

    /**
     * Puts the id under pass_id, the extra onCreate reads; a missing or empty id makes onCreate
     * finish at once.
     */
    public static Intent createIntent(Context context, String passId) {
        Intent intent = new Intent(context, PassDetailActivity.class);
        intent.putExtra("pass_id", passId);
        return intent;
    }


    @SuppressWarnings("UnnecessaryBoxing")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_pass_detail);

        // Views are injected before the intent checks so they are bound by the time loadPass runs.
        ButterKnife.inject(this);
        Intent intent = getIntent();
        // With no intent or no pass id there is nothing to show, so the activity closes.
        // Everything set later in onCreate, such as the download controller and app listener,
        // stays unset on this path.
        if (intent == null) {
            finish();
            return;
        }

        final String passId = intent.getStringExtra("pass_id");

        if (TextUtils.isEmpty(passId)) {
            finish();
            return;
        }

        setupActionBar();
        downloadController = DownloadController.getInstance();
        downloadController.addListener(downloadListener);
        imageLoader = ImageLoader.getInstance(this);
        // Registered only between onResume and onPause, so app changes refresh the open-app button
        // while the activity is in front.
        appManagerListener = new AppChangeListener() {
            @Override
            public void onAppChanged(ApplicationManager appManager) {
                updateOpenAppButton();
            }
        };
        loadPass(passId);

        // A LoadingProgress dialog found here was not shown by this instance, whose
        // paymentController is still null, so it is removed. commitAllowingStateLoss lets the
        // removal go through even after state was saved.
        final Fragment fragment = getFragmentManager().findFragmentByTag("LoadingProgress");
        if (fragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    private void setupActionBar() {
        if (titleView != null) {
            titleView.setText(R.string.v2_pass_detail_title);
        }
    }

    @SuppressWarnings("UnnecessaryBoxing")
    private void loadPass(String passId) {
        // loadPass is also called from a purchase refresh callback that can complete after
        // destruction; in that case it does nothing.
        if (state == ActivityState.DESTROYED) {
            return;
        }
        pass = StatusManager.getInstance().getItemGroup(passId);

        // For a missing pass only the empty view is switched on, and no other view is touched.
        if (isPassMissing()) {
            mScrollView.setVisibility(View.GONE);
            mPassEmptyView.setVisibility(View.VISIBLE);
        } else {
            mScrollView.setVisibility(View.VISIBLE);
            mPassEmptyView.setVisibility(View.GONE);

            // The header is cleared and re-inflated on each call, so repeated loads do not stack
            // layouts. DATACAP groups get the pass-info layout and all others get the app-info
            // layout. The three views below are looked up only after this inflation.
            FrameLayout contentHeader = (FrameLayout) findViewById(R.id.v2_pass_detail_product_header);
            contentHeader.removeAllViews();
            if (pass.source.limitType == LimitType.DATACAP) {
                getLayoutInflater().inflate(R.layout.v2_activity_pass_info_layout, contentHeader, true);
            } else {
                getLayoutInflater().inflate(R.layout.v2_activity_app_info_layout, contentHeader, true);
            }
            expandContainer = findViewById(R.id.v2_pass_expand_btn);
            detailContainer = (FrameLayout) findViewById(R.id.v2_pass_info_container);
            priceDescView = (TextView) findViewById(R.id.v2_pass_instruction_info);

            // The icon comes from pass.source.category, with the default app logo as the fallback.
            imageLoader.displayImage(pass.source.category, mPackageIconView, R.drawable.v2_default_app_logo);
            mOpenAppButton.setOnClickListener(this);
            updateOpenAppButton();

            // One radio per product, in pass order, so radio index i always maps to pass.getAt(i).
            mProductContainer.clearRadioButtons();
            List<RadioButton> radioButtons = new ArrayList<>();
            for (int index = 0; index < pass.getCount(); index++) {
                Pass product = pass.getAt(index);
                RadioButton page = (RadioButton) getLayoutInflater()
                        .inflate(R.layout.v2_pass_product_option, mProductContainer, false);
                String productDesc = "";
                // DURATION products are labelled by length. product.duration in milliseconds goes
                // through TimeSpan.fromMillis to a unit and count; the anonymous formatter uses
                // v2_in_minute for minutes and leaves other units to the base formatter. Every
                // other limit type is labelled by its dataCap bytes through IntegerSizeFormatter.
                if (pass.source.limitType == LimitType.DURATION) {
                    TimeSpan durationSpan = TimeSpan.fromMillis(product.duration);
                    productDesc = new LocalizedTimeFormatter() {
                        @Override
                        public String format(Context context, DurationUnit durationUnit, int count) {
                            if (durationUnit == DurationUnit.MINUTES) {
                                return context.getString(R.string.v2_in_minute, count);
                            }
                            return super.format(context, durationUnit, count);
                        }
                    }.format(this, durationSpan.unit, durationSpan.count);
                } else {
                    ByteSize flowSize = ByteSize.fromBytes(product.dataCap);
                    productDesc = new IntegerSizeFormatter().format(flowSize);
                }
                page.setText(productDesc);
                radioButtons.add(page);
            }
            mProductContainer.addRadioButtons(radioButtons);

            // Maps the checked index back to a product. It is registered before selectProductRadio
            // checks a radio at the end of loadPass.
            mProductContainer.setOnRadioButtonCheckedListener(new OnPageSelectedListener() {
                @Override
                public void onPageSelected(final int index) {
                    selectedProduct = pass.getAt(index);

                    mPassTitleTxt.setText(selectedProduct.title);
                    mPassPriceTxt.setText(PayPage.DetailPage.getPriceText(PassDetailActivity.this, selectedProduct));
                    priceDescView.setText(selectedProduct.detailedDescription);
                    boolean isFree = PassUtils.isFree(selectedProduct);
                    // If StatusManager says the product needs a refresh, the button is enabled
                    // only when more can be purchased and otherwise shows a no-more label. With no
                    // refresh needed, the button is disabled and shows an already-got or
                    // already-bought label. Each label has a free and a paid form, picked by
                    // PassUtils.isFree.
                    if (StatusManager.getInstance().needsRefresh(selectedProduct)) {
                        if (StatusManager.getInstance().canPurchaseMore(selectedProduct)) {
                            mBuyButton.setEnabled(true);
                            mBuyButton.setText(isFree ? R.string.v2_get_pass_button_desc : R.string.v2_buy_pass_button_desc);
                        } else {
                            mBuyButton.setEnabled(false);
                            mBuyButton.setText(isFree ? R.string.v2_no_more_get_pass_button_desc : R.string.v2_no_more_buy_pass_button_desc);
                        }
                    } else {
                        mBuyButton.setEnabled(false);
                        mBuyButton.setText(isFree ? R.string.v2_been_got_pass_button_desc : R.string.v2_been_buy_pass_button_desc);
                    }
                }
            });

            mBuyButton.setOnClickListener(this);
            // Groups with hasLimit hide the expand control and get no detail helper; INVISIBLE
            // keeps its space in the layout. All other groups build a helper whose content is
            // added to detailContainer.
            if (pass.source.hasLimit) {
                expandContainer.setVisibility(View.INVISIBLE);
            } else {
                expandContainer.setVisibility(View.VISIBLE);
                detailHelper = DetailPageExpandContentHelper.create(this,
                        detailContainer,
                        pass.source,
                        new ExpandCallback() {
                            @Override
                            public void onExpand() {
                                // Only non-DATACAP groups scroll. post runs the scroll later on
                                // the UI thread, after the expand handling returns, to the top of
                                // v2_product_detail_content measured relative to detailContainer.
                                if (pass != null && pass.source.limitType != LimitType.DATACAP) {
                                    mScrollView.post(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             mScrollView.smoothScrollTo(0, (int) ViewUtils.getTopRelativeTo(
                                                                     detailContainer,
                                                                     findViewById(R.id.v2_product_detail_content)));
                                                         }
                                                     }

                                    );
                                }
                            }

                            @Override
                            public void onCollapse() {
                                // Collapsing opens a chooser. With no packages it opens the
                                // by-package chooser, otherwise the subscribe chooser, the same
                                // choice doAppAction makes.
                                if (pass.source.getPackages().isEmpty()) {
                                    showProductDialog();
                                } else {
                                    showSubscribeDialog();
                                }
                            }
                        });
                detailContainer.addView(detailHelper.getContentContainer());
            }

            // Keeps the user's choice across reloads by matching passId in the newly fetched
            // group. If that product is gone, or nothing was selected yet, the first available
            // product is used.
            Pass newSelected = null;
            if (selectedProduct != null) {
                newSelected = pass.findById(selectedProduct.passId);
            }

            if (newSelected == null) {
                newSelected = pass.getFirstAvailable();
            }
            selectProductRadio(newSelected);
        }
    }

    private boolean isPassMissing() {
        return pass == null;
    }

    /**
     * Groups with hasLimit show a continue label only when the first available product has a usage
     * count above zero; otherwise the button is invisible. The other groups get a subscribe or use
     * label depending on whether the group lists packages. For a non-DATACAP group without
     * packages, the first app of the first product can add a caption line: a downloading note
     * while its package downloads, or its size when it is not downloaded and the size is positive.
     */
    @SuppressWarnings("UnnecessaryBoxing")
    final void updateOpenAppButton() {
        if (isPassMissing()) {
            return;
        }
        if (pass.source.hasLimit) {
            if (StatusManager.getInstance().getUsageCount(pass.getFirstAvailable()) > 0) {
                mOpenAppButton.setVisibility(View.VISIBLE);
                mOpenAppButton.setText(R.string.v2_continue_using_title);
            } else {
                mOpenAppButton.setVisibility(View.INVISIBLE);
            }
        } else {
            if (pass.source.limitType == LimitType.DATACAP) {
                if (pass.source.getPackages().isEmpty()) {
                    mOpenAppButton.setText(R.string.v2_subscribe_pass_title_single);
                } else {
                    mOpenAppButton.setText(R.string.v2_use_flow_pass_title);
                }
            } else {
                PassApp app = pass.getAt(0).appsInfo.get(0);
                if (pass.source.getPackages().isEmpty()) {
                    mOpenAppButton.setText(R.string.v2_subscribe_pass_title_single);
                    // Each caption goes on a second line and carries the Caption text appearance
                    // from 0 to its full length.
                    if (downloadController.isDownloading(app.packageName)) {
                        mOpenAppButton.append("\n");
                        SpannableString string = new SpannableString(getString(R.string.v2_downloading_subtitle));
                        string.setSpan(new TextAppearanceSpan(this, R.style.V2_StyledTextAppearance_Caption),
                                0, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        mOpenAppButton.append(string);
                    } else if (!downloadController.isDownloaded(app.packageName)) {
                        mOpenAppButton.setText(R.string.v2_subscribe_pass_title_single);
                        if (app.size > 0) {
                            mOpenAppButton.append("\n");
                            SpannableString string = new SpannableString(PassUtils.formatBytes(app.size));
                            string.setSpan(new TextAppearanceSpan(this, R.style.V2_StyledTextAppearance_Caption),
                                    0, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            mOpenAppButton.append(string);
                        }
                    }
                } else {
                    mOpenAppButton.setText(R.string.v2_use_flow_pass_title);
                }
            }
        }
    }

    /**
     * Compares by passId rather than by reference, because loadPass refetches the group. With no
     * match the first radio is checked.
     */
    private void selectProductRadio(Pass product) {
        for (int i = 0; i < pass.getCount(); i++) {
            if (pass.getAt(i).passId.equals(product.passId)) {
                mProductContainer.setRadioChecked(i);
                return;
            }
        }
        mProductContainer.setRadioChecked(0);
    }

    /**
     * Download start and finish both refresh the open-app button, so its downloading caption
     * appears and later gives way to the downloaded state.
     */
    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStarted(DownloadRequest app) {
            updateOpenAppButton();
        }

        @Override
        public void onDownloadFinished(DownloadRequest app) {
            updateOpenAppButton();
        }
    };

    private AppChangeListener appManagerListener;

    /**
     * Unregistering before super.onPause mirrors registering after super.onResume, so app-change
     * callbacks arrive only while the activity is resumed.
     */
    @Override
    protected void onPause() {
        appManagerListener.unregister();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        appManagerListener.register();
        // Refreshing on resume picks up installs or downloads that finished while the activity was
        // in the background.
        if (!isPassMissing()) {
            updateOpenAppButton();
        }
        AnalyticsEvents.reportPageShown("PassDetailActivity");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 42 go to the active paymentController with the trade_no and
        // pay_type extras, which stay null when no data came back. They are dropped when no
        // controller exists. Every other code goes to the base class.
        if (requestCode == 42) {
            if (paymentController != null) {
                String orderId = null;
                String method = null;
                if (data != null) {
                    orderId = data.getStringExtra("trade_no");
                    method = data.getStringExtra("pay_type");
                }
                paymentController.onPaymentResult(resultCode, orderId, method);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onDestroy() {
        // downloadController stays null when onCreate finished early.
        if (downloadController != null) {
            downloadController.removeListener(downloadListener);
        }

        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // Only the open-app and buy buttons get this activity as their click listener, both set in
        // loadPass.
        switch (v.getId()) {
            case R.id.pass_open_app:
                doAppAction();
                break;
            case R.id.buy_button:
                doPassPurchase();
                break;
            default:
                break;
        }
    }

    /**
     * Limited groups go through AppChooserDialog.launchOrPromptVpn. Unlimited groups open the same
     * choosers that collapsing the detail content opens.
     */
    private void doAppAction() {
        if (pass.source.hasLimit) {
            AppChooserDialog.launchOrPromptVpn(this);
        } else {
            if (pass.source.getPackages().isEmpty()) {
                showProductDialog();
            } else {
                showSubscribeDialog();
            }
        }
    }

    final void showProductDialog() {
        AppChooserDialog.showAppChooserByPackage(this, selectedProduct);
    }

    final void showSubscribeDialog() {
        AppChooserDialog.showAppChooser(this, selectedProduct);
    }

    private void doPassPurchase() {
        CoreSettings.getInstance();
        // The device carrier is parsed from CoreSettings before any check. A purchase needs a SIM,
        // a network connection and a carrier that matches the product's operator; each failure
        // shows a 2000 ms toast and stops.
        Carrier carrierType = DeviceInfo.parseCarrierType(CoreSettings.getCarrierType());
        if (!PassUtils.hasCarrier()) {
            ReplaceableToast.makeText(this, getString(R.string.v2_no_sim_card_title), 2000);
            return;
        }
        if (!DeviceInfo.isNetworkConnected()) {
            ReplaceableToast.makeText(this, getString(R.string.v2_offline_title), 2000);
            return;
        }
        // The product can only be bought from the carrier it is sold by
        Pass product = selectedProduct;
        Carrier productCarrier;
        // operator is matched case-insensitively against the CMCC, CT and CU enum names, and
        // anything else maps to UNKNOWN. Example: operator "ct" matches CT.name(), so it passes
        // only on a device parsed as CT; an unmatched operator passes only when the device carrier
        // is also UNKNOWN.
        if (Carrier.CMCC.name().equalsIgnoreCase(product.operator)) {
            productCarrier = Carrier.CMCC;
        } else if (Carrier.CT.name().equalsIgnoreCase(product.operator)) {
            productCarrier = Carrier.CT;
        } else if (Carrier.CU.name().equalsIgnoreCase(product.operator)) {
            productCarrier = Carrier.CU;
        } else {
            productCarrier = Carrier.UNKNOWN;
        }
        if (carrierType != productCarrier) {
            ReplaceableToast.makeText(this, getString(R.string.v2_operator_title), 2000);
            return;
        }
        // A second tap while a purchase runs does nothing, because paymentController is still set.
        // A null selectedProduct also skips the purchase.
        if (paymentController == null) {
            // current captures the product at tap time, so checking another radio later does not
            // change what the callbacks record.
            final Pass current = selectedProduct;
            if (current != null) {
                paymentController = new PassPurchaseController(this,
                        new PurchaseStatusListener() {
                            // Closes the loading dialog only if the activity still exists and the
                            // dialog has a fragment manager. It then clears paymentController so a
                            // new purchase can start.
                            void dismissDialogs() {
                                if (state != ActivityState.DESTROYED) {
                                    if (loadingDialog != null && loadingDialog.getFragmentManager() != null) {
                                        loadingDialog.dismissAllowingStateLoss();
                                        loadingDialog = null;
                                    }
                                }
                                paymentController = null;
                            }

                            @Override
                            public void onUpdate() {
                                // Free products show the redirect dialog from the first update,
                                // while paid products show a dialog only on success. The null
                                // check keeps a second dialog from being stacked.
                                if (PassUtils.isFree(current)) {
                                    if (loadingDialog == null) {
                                        loadingDialog = new LoadingDialog();
                                        if (loadingDialog != null) {
                                            loadingDialog.setMessage(getString(R.string.v2_redirect_to_payment_title));
                                        }
                                        loadingDialog.setCancelable(false);
                                        loadingDialog.show(getFragmentManager(), "LoadingProgress");
                                    }
                                }
                            }

                            @SuppressWarnings("UnnecessaryBoxing")
                            @Override
                            public void onPurchaseStatus(String tradeNo, String method, final PurchaseStatus status) {
                                // Successful and ongoing purchases are both recorded as pending
                                // orders. A null trade number or method is stored as an empty
                                // string, and the server time is used as the order time.
                                if (status.isSuccess() || status.isOngoing()) {
                                    StatusManager.getInstance().addPurchase(PendingOrder.create(
                                            current.passId,
                                            tradeNo == null ? "" : tradeNo,
                                            current.title, current.detailedDescription,
                                            current.operator,
                                            current.price,
                                            method == null ? "" : method,
                                            StatusManager.getInstance().getServerTime().getServerTime(),
                                            current.obsoleteTime));
                                }
                                // On success, a paid product shows the refresh dialog. If no
                                // account is logged in and today's login_guide allowance of 1 is
                                // not used up, it also shows a login guide whose OK opens the user
                                // center.
                                if (status.isSuccess()) {
                                    if (!PassUtils.isFree(current)) {
                                        if (loadingDialog == null) {
                                            loadingDialog = new LoadingDialog();
                                            if (loadingDialog != null) {
                                                loadingDialog.setMessage(getString(R.string.v2_refresh_purchase_pass_title));
                                            }
                                            loadingDialog.setCancelable(false);
                                            loadingDialog.show(getFragmentManager(), "LoadingProgress");
                                        }
                                        if (!AccountManager.getInstance().isLoggedIn() && DailyLimitedTasks.getInstance()
                                                .isAllowed("login_guide", 1)) {
                                            LoginGuideDialog loginGuide = new LoginGuideDialog();
                                            loginGuide.setResultListener(new ResultListener() {
                                                @Override
                                                public boolean onResult(DialogResult result) {
                                                    if (result == DialogResult.OK_CLICKED) {
                                                        UserCenterMainActivity.start(PassDetailActivity.this);
                                                    }
                                                    return false;
                                                }
                                            });
                                            loginGuide.show(getFragmentManager(), null);
                                        }
                                    }
                                    // Requests a purchase refresh. On completion, a changed group
                                    // is reloaded through loadPass, the dialogs are closed and a
                                    // success toast matching free or paid is shown. A launcher
                                    // shortcut is added only when all results are up to date.
                                    StatusManager.getInstance().request(new BatchBuilder(new BatchCallback() {
                                        @Override
                                        public void onComplete(UpdateResults results) {
                                            if (results.hasChanged) {
                                                loadPass(pass.source.key);
                                            }
                                            dismissDialogs();
                                            int textResId = PassUtils.isFree(current) ?
                                                    R.string.v2_pass_use_success : R.string.v2_pass_buy_success;
                                            ReplaceableToast.makeText(PassDetailActivity.this, textResId);

                                            if (results.allUpToDate) {
                                                LauncherFolderActivity.addShortcut(PassDetailActivity.this, false);
                                            }
                                        }
                                    }).requirePurchase().build());
                                } else {
                                    // Failure closes the dialogs, but only free products show an
                                    // error toast. Reaching the order limit has its own message,
                                    // and disabled or expired products share another.
                                    dismissDialogs();
                                    if (PassUtils.isFree(current)) {
                                        int errorId;
                                        switch (status) {
                                            case ORDERS_EXCEED_MAXNUM:
                                                errorId = R.string.v2_pass_use_error_reach_the_limit;
                                                break;
                                            case PRODUCTS_DISABLED:
                                            case PRODUCTS_EXPIRED:
                                                errorId = R.string.v2_pass_use_error_expired;
                                                break;
                                            default:
                                                errorId = R.string.v2_pass_use_error;
                                        }
                                        ReplaceableToast.makeText(PassDetailActivity.this, errorId);
                                    }
                                }
                            }

                            @Override
                            public void onActivationChanged(boolean activated) {
                                // Activation triggers a request for active state. The open-app
                                // button is refreshed only if the results changed and the activity
                                // still exists.
                                if (activated) {
                                    StatusManager.getInstance().request(new BatchBuilder(new BatchCallback() {
                                        @Override
                                        public void onComplete(UpdateResults results) {
                                            if (results.hasChanged && getState() != ActivityState.DESTROYED) {
                                                updateOpenAppButton();
                                            }
                                        }
                                    }).requireActive().build());
                                }
                            }
                        });
                PassOrder passOrder = new PassOrder();
                passOrder.orderId = current.passId;
                passOrder.currency = current.detailedDescription;
                passOrder.productName = current.title;
                passOrder.price = current.price;
                passOrder.originalPrice = current.marketPrice;
                // Begins the payment flow. Outcomes return through the listener above, and payment
                // results also arrive through onActivityResult and onPaymentResult.
                paymentController.startPurchase(passOrder);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean retValue = true;
        switch (menuItem.getItemId()) {
            // The shopping cart item is consumed without any action, while other items go to the
            // base class.
            case R.id.v2_menu_action_shopping_cart:
                break;
            default:
                retValue = super.onOptionsItemSelected(menuItem);
                break;
        }
        return retValue;
    }

}
