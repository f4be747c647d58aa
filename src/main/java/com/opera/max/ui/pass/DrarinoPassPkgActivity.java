/*
 * Shows the traffic package of one SIM slot: the summed total and remaining amount with a progress
 * bar, an optional second item, the plan's province and operator, and the free data counted by a
 * web usage query. onCreate binds the views and picks the slot, which is either fixed or chosen
 * with a spinner. onResume draws the slot and registers with TrafficPackageManager for every slot,
 * with AppSettings, VpnStateManager and EventBus; it also starts the usage subscription, and
 * onPause undoes each of these steps. The checkbox turns saving mode on at once but turns it off
 * only after a confirm dialog.
 */
package com.opera.max.ui.pass;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarino.pass.R;
import com.opera.max.core.AppSettings;
import com.opera.max.core.SettingKey;
import com.opera.max.core.SettingListener;
import com.opera.max.core.UserSettings;
import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.config.PlanInfoChangedEvent;
import com.opera.max.core.traffic_package.PackageInfo2;
import com.opera.max.core.traffic_package.PackageType;
import com.opera.max.core.traffic_package.QueryResult;
import com.opera.max.core.traffic_package.TrafficPackageListener;
import com.opera.max.core.traffic_package.TrafficPackageManager;
import com.opera.max.core.traffic_package.UsageInfo;
import com.opera.max.core.traffic_package.store.PackageQuery;
import com.opera.max.core.traffic_package.store.QueryReason;
import com.opera.max.core.util.AnalyticsEvent;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.util.DataSizeFormatter;
import com.opera.max.core.util.EntryPoint;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.core.util.TimeRange;
import com.opera.max.core.web.DataUsage;
import com.opera.max.core.web.ExpiryListener;
import com.opera.max.core.web.FilteredUsageTracker;
import com.opera.max.core.web.TimerCallback;
import com.opera.max.core.web.UsageFilter;
import com.opera.max.core.web.UsageNotifier;
import com.opera.max.core.web.VpnHelper;
import com.opera.max.core.web.VpnStateManager;
import com.opera.max.core.web.WebUsageManager;
import com.opera.max.ui.base.TransitionUtil;
import com.opera.max.ui.v5.trafficsell.SellMainActivity;
import com.opera.max.ui.pass.dialogs.DialogResult;
import com.opera.max.ui.pass.dialogs.NoTitleDialog;
import com.opera.max.ui.pass.dialogs.ResultListener;
import com.opera.max.ui.pass.dialogs.SmsPackageEditDialog;

public class DrarinoPassPkgActivity extends PassBaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener,
        TrafficPackageListener {

    /**
     * Being static, the map is shared by every instance of this activity. onClick stores a handler
     * for a slot only when none is stored yet, so repeated queries on one slot do not pile up
     * listeners.
     */
    static SparseArray<PackageResultHandler> packageMap = new SparseArray<PackageResultHandler>();
    private WebUsageManager webManager;
    /**
     * The current usage subscription. It is replaced by subscribeUsage and set to null in onPause.
     */
    private FilteredUsageTracker webRequest;

    private Spinner slotSpinner;
    private TextView statusText;
    private TextView totalText;
    private TextView secondTotalText;
    private TextView usedText;
    private TextView secondUsedText;
    private TextView remainingText;
    private View vpnHint;
    private TextView planInfoText;
    CheckBox vpnSwitch;
    private ViewGroup mainPanel;
    private ViewGroup usagePanel;
    private ViewGroup secondPanel;
    private Button queryButton;
    private Button sellButton;
    private Button settingsButton;
    private ProgressBar usageProgress;
    private ProgressBar secondProgress;

    private int[] slotIds;
    /**
     * Holds a slot id from slotIds, not a spinner position; onItemSelected converts between the
     * two.
     */
    private int selectedSlot;

    /**
     * One label per slot, numbered from 1: the first slot gets the sim_choice_name format filled
     * with 1.
     */
    String[] slotLabels;
    /**
     * Reacts only to the three keys that can change the switch's state; all other keys are
     * ignored.
     */
    private final SettingListener statusListener = new SettingListener() {
        @Override
        public void onSettingChanged(SettingKey key, boolean reason) {
            switch (key) {
                case TURBO_SERVICE_AVAILABLE:
                case PERIODIC_GEOIP_CHECK_ENABLED:
                case VPN_DIRECT_MODE:
                    refreshVpnSwitch();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Every VpnStateManager tick redraws the switch, which also re-enables it after
     * onCheckedChanged disabled it.
     */
    private final TimerCallback vpnStateListener = new TimerCallback() {

        @Override
        public void onTick() {
            refreshVpnSwitch();
        }
    };
    /**
     * Starts as an all-zero usage until updateRemainingData replaces it with loaded data.
     */
    protected DataUsage usageInfo = new DataUsage(0, 0, 0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or the lookups return null.
        setContentView(R.layout.pass_main);

        webManager = WebUsageManager.getInstance(this);

        slotSpinner = (Spinner) findViewById(R.id.sim_choice_spinner);
        statusText = (TextView) findViewById(R.id.usage_status_text);
        totalText = (TextView) findViewById(R.id.package_total_text);
        secondTotalText = (TextView) findViewById(R.id.second_total_text);
        usedText = (TextView) findViewById(R.id.package_used_text);
        secondUsedText = (TextView) findViewById(R.id.second_used_text);
        remainingText = (TextView) findViewById(R.id.pass_usage_text);
        vpnSwitch = (CheckBox) findViewById(R.id.traffic_switch);
        mainPanel = (ViewGroup) findViewById(R.id.empty_panel);
        usagePanel = (ViewGroup) findViewById(R.id.usage_panel);
        secondPanel = (ViewGroup) findViewById(R.id.second_usage_panel);
        queryButton = (Button) findViewById(R.id.query_button);
        sellButton = (Button) findViewById(R.id.sell_button);
        settingsButton = (Button) findViewById(R.id.settings_button);
        usageProgress = (ProgressBar) findViewById(R.id.usage_progress_bar);
        secondProgress = (ProgressBar) findViewById(R.id.second_progress_bar);
        vpnHint = findViewById(R.id.vpn_hint);
        planInfoText = (TextView) findViewById(R.id.plan_info_text);

        // This activity is the single listener for the switch, the spinner and every clickable
        // view.
        vpnSwitch.setOnCheckedChangeListener(this);
        slotSpinner.setOnItemSelectedListener(this);
        queryButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        findViewById(R.id.usage_app_rank).setOnClickListener(this);
        planInfoText.setOnClickListener(this);

        slotIds = CoreSettings.getInstance().getSlotIds();
        slotLabels = new String[slotIds.length];
        for (int i = 0; i < slotLabels.length; ++i) {
            slotLabels[i] = String.format(getString(R.string.sim_choice_name), i + 1);
        }
        int[] activeSlotIds = CoreSettings.getInstance().getActiveSlotIds();
        // The spinner is hidden when a selection is saved or at most one slot is active. Then the
        // first active slot is used, or the first slot of all when none is active; for example,
        // active ids {2} give selectedSlot 2.
        if (CoreSettings.getInstance().isSlotSelectionSaved() || activeSlotIds.length <= 1) {
            slotSpinner.setVisibility(View.GONE);
            if (activeSlotIds == null || activeSlotIds.length <= 0) {
                selectedSlot = slotIds[0];
            } else {
                selectedSlot = activeSlotIds[0];
            }
        } else {
            CoreSettings.getInstance();
            // Otherwise the saved slot is located in slotIds. If it is not found, index stays 0
            // and the spinner shows the first slot.
            selectedSlot = CoreSettings.getSelectedSlot();
            int index = 0;
            for (int i = 0; i < slotIds.length; i++) {
                if (selectedSlot == slotIds[i]) {
                    index = i;
                    break;
                }
            }
            slotSpinner.setVisibility(View.VISIBLE);
            slotSpinner.setAdapter(new PkgSpinnerAdapter(this));
            // onItemSelected skips a position whose slot already equals selectedSlot, so this
            // initial selection does not redraw the slot a second time.
            slotSpinner.setSelection(index);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (slotIds != null) {
            showSlotUsage(selectedSlot);
            for (int i = 0; i < slotIds.length; i++) {
                // Listening on every slot, not only the selected one, keeps results coming when
                // the user switches slots; onQueryResult filters by slot.
                TrafficPackageManager.getInstance().addListener(slotIds[i], this);
            }
        }
        AppSettings.getInstance(this).addSettingListener(statusListener);
        VpnStateManager.getInstance().addListener(vpnStateListener);
        // The switch and buttons are redrawn here because their state may have changed while the
        // screen was paused.
        refreshVpnSwitch();
        refreshButtons();
        // Starts the usage subscription, which onPause cancels.
        subscribeUsage();
        EventBus.register(this);
    }

    @Override
    protected void onPause() {
        // Unregistering happens in the reverse order of onResume, so no event or callback reaches
        // a screen that is going away.
        EventBus.unregister(this);
        if (webRequest != null) {
            // Cancelled and nulled so the next onResume starts a fresh subscription rather than
            // stacking a second one.
            webRequest.cancel();
            webRequest = null;
        }

        VpnStateManager.getInstance().removeListener(vpnStateListener);
        AppSettings.getInstance(this).removeSettingListener(statusListener);

        if (slotIds != null) {
            for (int i = 0; i < slotIds.length; i++) {
                TrafficPackageManager.getInstance().removeListener(slotIds[i], this);
            }
        }
        super.onPause();
    }

    /**
     * Chooses between the empty panel and the usage panel, then fills the bars. The empty panel
     * appears only when the summed total is not positive, its remaining value is invalid, and the
     * second item is hidden.
     */
    private void showSlotUsage(int slotId) {
        TrafficPackageManager manager = TrafficPackageManager.getInstance();
        PackageQuery account = manager.getTrafficAccount(slotId);
        PackageInfo2 info = account.getInfo();
        int total = 0;
        int left = 0;
        int used = 0;
        int percent = 0;

        UsageInfo item = info.getItem(PackageType.SUM);
        UsageInfo secondItem = info.getIdleItem();
        total = item.total;
        left = item.left;
        if (!PackageInfo2.isPositive(total) && !PackageInfo2.isValid(left) && !secondItem.visible) {
            usagePanel.setVisibility(View.GONE);
            mainPanel.setVisibility(View.VISIBLE);
        } else {
            mainPanel.setVisibility(View.GONE);
            usagePanel.setVisibility(View.VISIBLE);
            // Spaces are stripped from every formatted size before display.
            String totalStr = formatTotal(total).replace(" ", "");
            totalText.setText(totalStr);
            int progressDrawable = R.drawable.usage_progress_manual;
            int color = R.color.text_normal;
            int statusResId = R.string.usage_status_normal;
            // The percentage and the warning colour are worked out only for a valid, available
            // remaining value. For example, total 1000 and left 150 give 15 percent, and because
            // 0.15 is at most 0.2 the attention colour and drawable are chosen.
            if (PackageInfo2.isValid(item.left) && item.isAvailable()) {
                percent = (int) (100.0f * left / (float) total);
                if (left <= 0 || total <= 0
                        || ((float) left / total) <= 0.2f) {
                    color = R.color.text_attention;
                    progressDrawable = R.drawable.usage_progress_manual_attention;
                }
                // A negative remainder means overuse. For example, left -50 shows the overuse
                // status, an empty bar, and 50 in the text.
                if (left < 0) {
                    statusResId = R.string.usage_status_overuse;
                    percent = 0;
                }
            }
            // The value shown as used is the absolute remaining amount, so it shows the overrun
            // size when left is negative.
            used = Math.abs(left);
            String usedStr = formatUsed(used).replace(" ", "");
            usedText.setTextColor(getResources().getColor(color));
            usedText.setText(usedStr);

            usageProgress.setProgressDrawable(getResources().getDrawable(progressDrawable));
            statusText.setText(statusResId);
            usageProgress.setProgress(percent);

            // second traffic
            if (secondItem != null && secondItem.visible) {
                secondPanel.setVisibility(View.VISIBLE);
                int secondTotal = secondItem.total;
                int secondLeft = secondItem.left;

                String secondTotalStr = formatTotal(secondTotal).replace(" ", "");
                secondTotalText.setText(secondTotalStr);
                int secondColor = R.color.text_normal;
                int secondDrawable = R.drawable.usage_progress_manual;
                int secondPercent = 0;
                if (PackageInfo2.isValid(secondItem.left) && secondItem.isAvailable()) {
                    secondPercent = (int) (100.0f * secondLeft / (float) secondTotal);
                    if (secondLeft <= 0 || ((float) secondLeft / secondTotal) <= 0.2f) {
                        secondColor = R.color.text_attention;
                        secondDrawable = R.drawable.usage_progress_manual_attention;
                    }
                }
                String secondUsedStr = formatUsed(secondLeft).replace(" ", "");
                secondUsedText.setText(secondUsedStr);
                secondUsedText.setTextColor(getResources().getColor(secondColor));

                secondProgress.setProgressDrawable(getResources().getDrawable(secondDrawable));
                secondProgress.setProgress(secondPercent);
            } else {
                secondPanel.setVisibility(View.GONE);
            }
        }

        // Plan info is refreshed whichever panel was chosen.
        showPlanInfo(slotId);
    }

    private void showPlanInfo(int slotId) {

        // The account is initialised before isConfigured is asked, so the check sees an account
        // for this slot.
        TrafficPackageManager.getInstance().initAccount(slotId);

        if (TrafficPackageManager.getInstance().isConfigured(slotId)) {

            PackageQuery account = TrafficPackageManager.getInstance().getTrafficAccount(slotId);

            // Shows the province followed by the operator string with its first two characters
            // dropped.
            planInfoText.setText(account.getProvince() + account.getOperator().substring(2));
        } else {
            planInfoText.setText(R.string.pass_no_plan_info_text);
        }
    }

    /**
     * EventBus calls this on the main thread for PlanInfoChangedEvent. It redraws the plan text of
     * the selected slot only.
     */
    public void onEventMainThread(PlanInfoChangedEvent event) {
        showPlanInfo(selectedSlot);
    }

    /**
     * Every toggle is reported first. Unchecking does nothing until the dialog answers; checking
     * turns saving and the VPN on at once. In both enabling paths the switch stays disabled with
     * its listener detached until refreshVpnSwitch runs on the next state change.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AnalyticsEvents.reportSavingToggle(isChecked, EntryPoint.ON_MY_TRAFFIC_PAGE);
        if (!isChecked) {
            NoTitleDialog dialog = new NoTitleDialog();
            dialog.setListener(new ResultListener() {

                @Override
                public boolean onResult(DialogResult result) {
                    if (result == DialogResult.OK_CLICKED) {
                        UserSettings.getInstance().setSavingsButtonOn(false);
                        VpnHelper.setVpnEnabled(getApplicationContext(), false);
                        // The switch stays disabled until a VPN state tick calls refreshVpnSwitch.
                        vpnSwitch.setEnabled(false);
                    } else {
                        // The listener is detached while the box is re-checked, so that restoring
                        // the state does not re-enter this method and report or prompt again.
                        vpnSwitch.setOnCheckedChangeListener(null);
                        vpnSwitch.setChecked(true);
                        vpnSwitch.setOnCheckedChangeListener(DrarinoPassPkgActivity.this);
                    }
                    return false;
                }
            });
            dialog.show(getFragmentManager(), null);
        } else {
            UserSettings.getInstance().setSavingsButtonOn(true);
            VpnHelper.setVpnEnabled(getApplicationContext(), true);
            vpnSwitch.setOnCheckedChangeListener(null);
            vpnSwitch.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plan_info_text:
                SmsPackageEditDialog.showDialog(selectedSlot, false);
                break;
            case R.id.query_button:
                StatAgentManager.getInstance().reportEvent(AnalyticsEvent.PACKAGE_QUERY_BUTTON_CLICKED.name());
                // Without feature support no query is sent; the user gets a toast and the plan
                // edit dialog instead.
                boolean noPlanInfo = !TrafficPackageManager.getInstance().getTrafficAccount(selectedSlot).isFeatureSupported();
                if (noPlanInfo) {
                    String toast = this.getResources().getString(R.string.usage_no_cell_connection);
                    ReplaceableToast.makeText(this, toast, 2000);
                    SmsPackageEditDialog.showDialog(selectedSlot, false);
                    break;
                }
                // At most one PackageResultHandler is registered per slot across all instances of
                // this activity.
                if (packageMap.get(selectedSlot) == null) {
                    PackageResultHandler handler = new PackageResultHandler();
                    TrafficPackageManager.getInstance().addListener(selectedSlot, handler);
                    packageMap.put(selectedSlot, handler);
                }
                TrafficPackageManager.getInstance().requestQuery(selectedSlot, true);

                // Called after requestQuery so that the button shows its querying text and is
                // disabled at once.
                refreshButtons();
                break;
            case R.id.sell_button:
                SellMainActivity.launch(DrarinoPassPkgActivity.this);
                TransitionUtil.applyTransition(DrarinoPassPkgActivity.this);
                break;
            case R.id.settings_button:
                StatAgentManager.getInstance().reportEvent(AnalyticsEvent.PACKAGE_SETTING_BUTTON_CLICKED.name());
                Intent intent = new Intent(this, PackageSettingsAllActivity.class);
                // The settings screen receives the selected slot id under the SLOT_ID extra.
                intent.putExtra("SLOT_ID", selectedSlot);
                startActivity(intent);
                TransitionUtil.applyTransition(this);
                break;
            case R.id.usage_app_rank:
                StatAgentManager.getInstance().reportEvent(AnalyticsEvent.TRAFFIC_RANKING_BUTTON_CLICKED.name());
                startActivity(new Intent(this, DrarinoPassAppUsageRankActivity.class));
                TransitionUtil.applyTransition(this);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position is mapped to a slot id; re-selecting the current slot does nothing.
        if (selectedSlot != slotIds[position]) {
            selectedSlot = slotIds[position];
            showSlotUsage(selectedSlot);
            refreshButtons();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private static String formatTotal(int mbytes) {
        // Multiplying by the long 1024L keeps large values from overflowing int: 3,000,000 × 1024
        // = 3,072,000,000, which is above Integer.MAX_VALUE.
        return DataSizeFormatter.format(mbytes * 1024L);
    }

    private static String formatUsed(int mbytes) {
        // Same scaling as formatTotal.
        return DataSizeFormatter.format(mbytes * 1024L);
    }

    @Override
    public final void onQueryResult(int slotId, PackageInfo2 info, QueryResult result,
            QueryReason status) {
        // Only package queries matter here. The buttons are refreshed for any slot's result, since
        // the query state may have changed.
        if (status.isPkgQuery()) {
            refreshButtons();
            if (result.isOK()) {
                if (selectedSlot == slotId) {
                    showSlotUsage(slotId);
                }
            } else if (selectedSlot == slotId) {
                // A failed query for the selected slot opens the settings screen for that slot.
                Intent intent = new Intent(this, PackageSettingsAllActivity.class);
                intent.putExtra("SLOT_ID", selectedSlot);
                startActivity(intent);
                TransitionUtil.applyTransition(this);
            }
        }
    }

    public final void refreshVpnSwitch() {
        // The hint appears exactly when the VPN is off.
        boolean switched = VpnHelper.isVpnEnabled(this);
        if (switched) {
            vpnHint.setVisibility(View.GONE);
        } else {
            vpnHint.setVisibility(View.VISIBLE);
        }
        // The listener is detached while the state is set, so this code-driven change does not run
        // onCheckedChanged, which would report analytics or open the dialog.
        vpnSwitch.setOnCheckedChangeListener(null);
        vpnSwitch.setChecked(switched);
        vpnSwitch.setEnabled(true);
        vpnSwitch.setOnCheckedChangeListener(this);
    }

    private void refreshButtons() {
        // While a query runs for the selected slot, the button shows querying and cannot be
        // pressed.
        if (TrafficPackageManager.getInstance().isQuerying(selectedSlot)) {
            queryButton.setText(R.string.querying_button);
            queryButton.setEnabled(false);
        } else {
            queryButton.setText(R.string.usage_query_button);
            queryButton.setEnabled(true);
        }

        // The button is marked selected when the selected slot's account has no info yet.
        queryButton.setSelected(
                TrafficPackageManager.getInstance().getTrafficAccount(selectedSlot).hasInfo() ?
                        false : true);
    }

    final void subscribeUsage() {
        // Any earlier subscription is cancelled first, so only one ever delivers updates.
        if (webRequest != null) {
            webRequest.cancel();
        }

        // Usage is counted for the default network types over the widest range, from 0 to
        // Long.MAX_VALUE.
        UsageFilter filter = UsageFilter.forCarriers(AppSettings.getInstance(this)
                .getDefaultNetworkTypes());
        webRequest =
                webManager.queryUsage(new TimeRange(0, Long.MAX_VALUE),
                        filter,
                        new UsageNotifier() {
                            @Override
                            public void onUpdate() {
                                updateRemainingData();
                            }
                        }
                );

        // When a subscription expires, a new one replaces it, and that new one cancels the expired
        // one first.
        webRequest.setExpiryListener(new ExpiryListener() {
            @Override
            public void onExpired() {
                subscribeUsage();
            }
        });

        webRequest.setAutoRefresh(true);

        // Paints data that is already loaded at once instead of waiting for the first onUpdate.
        updateRemainingData();
    }

    /**
     * Returns true only when the subscription is loaded and has data. Otherwise both usageInfo and
     * the remaining text keep their previous values.
     */
    final boolean updateRemainingData() {
        boolean usageUpdated = false;

        if (webRequest != null && webRequest.isLoaded() && webRequest.hasData()) {
            usageInfo = webRequest.getUsage();
            usageUpdated = true;
            long freeBytes = usageInfo.getFree();
            // The free byte count is passed as both ends of the range, so a single size is shown.
            String freeUsage = DataSizeFormatter.formatRange(freeBytes, freeBytes)
                    .replace(" ", "");
            remainingText.setText(freeUsage);
        }

        return usageUpdated;
    }
}
