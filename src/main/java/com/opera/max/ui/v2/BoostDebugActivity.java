/*
 * Debug screen that binds toggles, check boxes, spinners and text fields to VPN, proxy,
 * compression and operator settings, and offers test buttons for notifications, uploads, crashes,
 * CPU and memory load. onCreate reads each stored value into its widget, attaches listeners that
 * write changes back to the settings objects and native interop calls, and routes most buttons
 * through the shared onClick switch. The sum and idle traffic values of the current account are
 * read once in onCreate and shown through two spinners; onBackPressed compares the edited numbers
 * against them and saves manual usage only when a value differs. An upload listener is registered
 * in onCreate and removed in onDestroy. Operator get and set queries share setLoading, which
 * disables the input while a query runs.
 */
package com.opera.max.ui.v2;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.opera.max.R;
import com.opera.max.core.AppSettings;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.CompressionLevel;
import com.opera.max.core.ImageQualityLevel;
import com.opera.max.core.SettingKey;
import com.opera.max.core.UserSettings;
import com.opera.max.core.analytics.UploadBatch;
import com.opera.max.core.analytics.UploadManager;
import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.interop.vpn.ConfigOption;
import com.opera.max.core.interop.vpn.VpnConfig;
import com.opera.max.core.interop.vpn.VpnInterop;
import com.opera.max.core.traffic_package.PackageInfo2;
import com.opera.max.core.traffic_package.PackageType;
import com.opera.max.core.traffic_package.TrafficPackageManager;
import com.opera.max.core.traffic_package.UsageInfo;
import com.opera.max.core.traffic_package.sms.SmsMonitor;
import com.opera.max.core.traffic_package.store.OperatorUtils;
import com.opera.max.core.traffic_package.store.PackageQuery;
import com.opera.max.core.update.ActivatePassTask;
import com.opera.max.core.update.CompletionListener;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PassManager;
import com.opera.max.core.update.PassSlotChecker;
import com.opera.max.core.update.SlotStateEvent;
import com.opera.max.core.util.DebugFlags;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.LogFlusher;
import com.opera.max.core.util.OperatorCallback;
import com.opera.max.core.util.OperatorQueryTask;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.core.util.StatsReporter;
import com.opera.max.core.util.StringUtils;
import com.opera.max.core.util.TaskExecutors;
import com.opera.max.core.util.ThreadUtils;
import com.opera.max.core.util.TimeRange;
import com.opera.max.core.util.TurboServerIpUpdater;
import com.opera.max.core.vpn.OnlineConfigManager;
import com.opera.max.core.vpn.VpnSettings;
import com.opera.max.core.web.AppInfo;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.VpnHelper;
import com.opera.max.swig.java_c_bridge;
import com.opera.max.ui.base.BaseActivity;
import com.opera.max.ui.pass.DrarinoPassEULAActivity;
import com.opera.max.ui.pass.DrarinoPassFAQActivity;
import com.opera.max.ui.pass.DrarinoPassStoreActivity;
import com.opera.max.ui.pass.PassExpiryDialog;
import com.opera.max.ui.packagequery.DialogActivity;
import com.opera.max.ui.v6.notification.PassNotification;
import com.opera.max.ui.v6.passsell.PassInfo;
import com.opera.max.ui.v6.passsell.PassSellMainActivity;
import com.opera.max.ui.v6.usercenter.UserCenterMainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Buttons registered with setOnClickListener(this) in onCreate are all handled by the single
 * onClick switch below.
 */
public class BoostDebugActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These three operator views are assigned in onCreate before the first fetchOperator call;
     * setLoading null-checks them all the same.
     */
    private TextView operatorView;
    EditText operatorText;
    private ProgressBar progressBar;

    /**
     * Static helper that takes the activity explicitly; it puts the upload button back into its
     * idle "Upload DM data" state.
     */
    static void onUploadFinished(BoostDebugActivity activity) {
        activity.setUploadEnabled(true);
    }

    /**
     * The batch is read only when success is true, so a failed upload may pass a null batch; an
     * empty successful batch gets its own message instead of "Successfully uploaded 0 item(s)".
     */
    static void showUploadResult(BoostDebugActivity activity, boolean success, UploadBatch batch, Throwable error) {
        activity.setTextById(R.id.v2_DebugActivity_UploadResult,
                !success ? "Failed to upload, error: " + error
                : batch.items.size() == 0 ? "Nothing to upload.." : "Successfully uploaded " + batch.items.size() + " item(s).");
    }

    /**
     * Starts the given activity class through the pass store activity's instance; any exception,
     * for example when no such instance exists, is swallowed and nothing is shown.
     */
    static void launchActivity(Class<?> activityClass) {
        Intent intent = new Intent(ApplicationEnvironment.getAppContext(), activityClass);
        try {
            DrarinoPassStoreActivity.getInstance().startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The button doubles as a progress indicator: disabled with "Uploading..." while an upload
     * runs, enabled with its normal label otherwise.
     */
    final void setUploadEnabled(boolean enabled) {
        Button button = (Button) findViewById(R.id.v2_DebugActivity_UploadButton);
        button.setEnabled(enabled);
        button.setText(enabled ? "Upload DM data" : "Uploading...");
    }

    final void showLastUploadTime() {
        // A stored time of 0 is treated as "never uploaded"; any other value is formatted in the
        // default locale down to milliseconds.
        long timemillis = UploadManager.getLastUploadTime();
        String timeText;
        if (timemillis != 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            timeText = sdf.format(new Date(timemillis));
        } else { timeText = "Invalid time(never uploaded data?)"; }
        setTextById(R.id.v2_DebugActivity_LastUploadTime, "Last DM upload time: " + timeText);
    }

    /**
     * Registered with UploadManager in onCreate and removed in onDestroy; without the removal the
     * manager would keep referring to a destroyed activity.
     */
    private final BoostDebugCallback dataListener = new BoostDebugCallback(this);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The assert only fires when assertions are enabled, so the null check below is what
        // actually guards a missing action bar.
        final ActionBar actionBar = getActionBar();
        assert (actionBar != null);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // VpnSettings is initialized before any widget reads VpnSettings.getInstance() below.
        VpnSettings.initialize(this);

        setContentView(R.layout.v2_debug_activity);

        //vpn enable button
        final ToggleButton enabledButton = (ToggleButton)findViewById(R.id.v2_DebugActivity_EnableButton);
        // The stored state is set before the listener is attached, so filling the toggle does not
        // call enableDnsProxy again.
        enabledButton.setChecked(VpnSettings.getInstance().connected);
        enabledButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VpnSettings.getInstance().connected = isChecked;
                VpnInterop.enableDnsProxy(isChecked);
            }
        });

        final ToggleButton ipUpdateButton = (ToggleButton)findViewById(R.id.v2_DebugActivity_UpdateIp);
        // The toggle is filled from UserSettings, but changes go through the turbo IP updater
        // rather than being written to UserSettings here.
        ipUpdateButton.setChecked(UserSettings.getInstance().isIpUpdateEnabled());
        ipUpdateButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TurboServerIpUpdater updater = TurboServerIpUpdater.getInstance();
                updater.setTurboEnabled(isChecked);
            }
        });

        final ToggleButton activeButton = (ToggleButton)findViewById(R.id.v2_DebugActivity_ActiveButton);
        activeButton.setChecked(VpnSettings.getInstance().active);
        activeButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VpnSettings.getInstance().active = isChecked;
                VpnInterop.setProxyEnabled(isChecked);
            }
        });

        final ToggleButton bypassButton = (ToggleButton)findViewById(R.id.v2_DebugActivity_DirectButton);
        // When direct-on-free-network is switched, the VPN helper is also enabled if it is off, so
        // the changed option has a running VPN to act on.
        bypassButton.setChecked(VpnConfig.getInstance(this).isEnabled(ConfigOption.DIRECT_ON_FREE_NETWORK));
        bypassButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VpnConfig.getInstance(buttonView.getContext()).setEnabled(ConfigOption.DIRECT_ON_FREE_NETWORK, isChecked);
                if (!VpnHelper.isEnabled(getApplicationContext())) {
                    VpnHelper.enable(getApplicationContext());
                }
            }
        });

        final ToggleButton showWifiButton = (ToggleButton)findViewById(R.id.v2_DebugActivity_ShowWifiButton);
        showWifiButton.setChecked(AppSettings.getInstance(this).getSetting(SettingKey.SHOW_WIFI_TRAFFIC));
        showWifiButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance(buttonView.getContext()).setSetting(SettingKey.SHOW_WIFI_TRAFFIC, isChecked);
            }
        });

        final ToggleButton debugButton = (ToggleButton)findViewById(R.id.v2_DebugActivity_DebugButton);
        debugButton.setChecked(DebugFlags.enabled);
        debugButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugFlags.enabled = isChecked;
            }
        });

        //loaded button
        final ToggleButton loadedButton = (ToggleButton)findViewById(R.id.v2_DebugActivity_LoadedButton);
        loadedButton.setChecked(VpnSettings.getInstance().loaded);
        loadedButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VpnSettings.getInstance().loaded = isChecked;
                VpnInterop.setVpnAllowed(isChecked);
            }
        });

        final ToggleButton onlineConfigEnableButton = (ToggleButton)findViewById(R.id.v2_DebugActivity_OnlineConfigEnabled);
        // The instance is obtained first so the manager exists before its static isEnabled is
        // read.
        OnlineConfigManager.getInstance();
        onlineConfigEnableButton.setChecked(OnlineConfigManager.isEnabled());
        onlineConfigEnableButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final OnlineConfigManager ocm = OnlineConfigManager.getInstance();
                // The setting is written and applied only on a real change; either way the info
                // fields are refreshed so the online config lists match the new state.
                if (OnlineConfigManager.isEnabled() != isChecked) {
                    UserSettings.getInstance().setBoolean("ONLINE_CONFIGURATION_ENABLED", isChecked);
                    ocm.apply();
                }
                showDebugInfo();
            }
        });

        CheckBox profileCB = (CheckBox)findViewById(R.id.v2_DebugActivity_ProfileCb);
        // The flag is persisted in UserSettings and also pushed to native code so turbo profiling
        // starts or stops immediately.
        profileCB.setChecked(UserSettings.getInstance().getBoolean("PROFILE_TURBO_TIME"));
        profileCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserSettings.getInstance().setBoolean("PROFILE_TURBO_TIME", isChecked);
                java_c_bridge.enableTurboProfile(isChecked);
            }
        });

        final CheckBox operatorCB = (CheckBox)findViewById(R.id.v2_DebugActivity_OperatorCb);
        final EditText operatorEdit = (EditText)findViewById(R.id.v2_DebugActivity_OperatorEdit);
        operatorEdit.setText(SmsMonitor.getOverrideValue());
        // The listener is attached before setChecked on purpose: if the stored override is on, the
        // change from unchecked fires the listener, which shows the edit box. If it is off, the
        // state does not change, the listener does not run, and the box keeps its layout
        // visibility.
        operatorCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SmsMonitor.setOverrideEnabled(isChecked);
                findViewById(R.id.v2_DebugActivity_OperatorEdit).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        operatorCB.setChecked(SmsMonitor.isOverrideEnabled());

        // The view shows "resetting..." and is disabled until the ActivatePassTask reports
        // completion, which blocks overlapping resets.
        final TextView resetPassView = (TextView) findViewById(R.id.v2_DebugActivity_ResetPasses);
        resetPassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassView.setText("resetting...");
                resetPassView.setEnabled(false);
                new ActivatePassTask(v.getContext(), new CompletionListener() {
                    @Override
                    public void onComplete() {
                        resetPassView.setText("reset active passes");
                        resetPassView.setEnabled(true);
                    }
                }).executeOnExecutor(TaskExecutors.getDefault());
            }
        });

        // The stats dump button has its own listener class; every other button below is dispatched
        // through this activity's onClick.
        findViewById(R.id.v2_DebugActivity_DumpStatsButton).setOnClickListener(new DumpButtonListener(this));
        findViewById(R.id.v2_DebugActivity_testoption7button).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_testoption8button).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_testoption9button).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_testoption10button).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_testoption11button).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_testoption12button).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_testoption13button).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_testoption14button).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_testoption15button).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_testoption16button).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_testoption17button).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_testoption18button).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_testoption19button).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_testoption20button).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_testoption21button).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_UploadButton).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_OpenMaxUserCenter).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_LuancherTestButton).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_PlaceHolderStartActivityButton).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_TrafficPlanButton).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_EnterBackgroundTestButton).setOnClickListener(this);
        findViewById(R.id.v2_DebugActivity_BackForegroundButton).setOnClickListener(this);

        // The listener is added before reading isUploading, so an upload that finishes in between
        // still re-enables the button through the listener.
        UploadManager.addListener(dataListener);
        setUploadEnabled(!UploadManager.isUploading());
        showLastUploadTime();

        showDebugInfo();


        // The usage values of the current account are kept in fields; both traffic spinners
        // display them, and onBackPressed compares edits against them.
        int currentAccountId = CoreSettings.getInstance().getCurrentAccountId();
        PackageInfo2 info = TrafficPackageManager.getInstance()
                .getTrafficAccount(currentAccountId).getInfo();
        sumPackage = info.getSumItem();
        idlePackage = info.getIdleItem();
        setupSumTrafficSpinner();
        setupIdleTrafficSpinner();

		((TextView) findViewById(R.id.v2_DebugActivity_OP_SIMCard1)).setText("公版");
		((TextView) findViewById(R.id.v2_DebugActivity_OP_SIMCard2)).setText("关闭");
		
        // The operator fields are assigned here, before fetchOperator at the end of onCreate uses
        // them.
        operatorText = (EditText) findViewById(R.id.v2_DebugActivity_OP_Input);
        progressBar = (ProgressBar) findViewById(R.id.v2_DebugActivity_OP_Progress);
        operatorView = (TextView) findViewById(R.id.v2_DebugActivity_OP_Set);
        operatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String operator = operatorText.getText().toString();
                final String encoded;

                try {
                    // The typed operator is URL-encoded as UTF-8 before it is sent, e.g. "a b" is
                    // sent as "a+b"; if encoding fails a toast is shown and no request starts.
                    encoded = URLEncoder.encode(operator, "UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    ReplaceableToast.show(getApplicationContext(), "URLEncoder couldn't encode arguments: (" + operator + ", " + "UTF-8" + ")", 3500);
                    return;
                }

                setLoading(true);
                getApplicationContext();
                // On success the box keeps the text as typed, so "a b" still reads "a b". On failure,
                // loading is not cleared here but in the callback of the fetchOperator call that
                // follows.
                OperatorQueryTask.createSetTask(encoded, new OperatorCallback() {
                    @Override
                    public void onSuccess(String result) {
                        setLoading(false);
                        operatorText.setText(operator);
                        ReplaceableToast.show(getApplicationContext(), "set operator OK!", 2000);
                        PassManager.getInstance(BoostDebugActivity.this).requestCheckNow();
                    }

                    @Override
                    public void onFailure() {
                        ReplaceableToast.show(getApplicationContext(), "set operator failed!", 2000);
                        // A failed set re-reads the current operator from the server, so the box
                        // shows the value really in effect instead of the rejected text.
                        fetchOperator();
                        PassManager.getInstance(BoostDebugActivity.this).requestCheckNow();
                    }
                }).execute();
            }
        });
        fetchOperator();
    }

    /**
     * Shared by every chain started from the back-foreground test button; a second press while a
     * chain runs makes both decrement the same counter.
     */
    int resetCountdown = 10;
    @Override
    public void onClick(View v) {
        // Each case is one independent test action; none depends on another having run first.
        switch (v.getId()) {
            case R.id.v2_DebugActivity_testoption7button:
                // update config
                OnlineConfigManager.getInstance().configStore.scheduleUpdate(true);
                break;
            case R.id.v2_DebugActivity_testoption8button:
                PassNotification.showUpgradeNotification(this, "upgrade notification",
                        "description");
                break;
            case R.id.v2_DebugActivity_testoption9button: {
                // The notification is built immediately, and after 2 seconds its progress is set
                // to 50 from a Handler on the calling thread.
                final NotificationCompat.Builder notify = PassNotification.buildUpgradeNotification(this, "升级测试");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PassNotification.updateProgress(BoostDebugActivity.this, notify, 50);
                    }
                }, 2000);
                break;
            }
            case R.id.v2_DebugActivity_testoption10button:
                PassNotification.showDoneNotification(this, "upgrade_install_notification",
                        "description");
                break;
            case R.id.v2_DebugActivity_testoption11button:
                PassNotification.showStatusNotification(this);
                break;
            case R.id.v2_DebugActivity_testoption12button:
                PassNotification.showMessageNotification(this, "oem_upgrade_notification", "description");
                break;
            case R.id.v2_DebugActivity_testoption13button: {
                // Takes the app at the first uid in the sparse array and the first available pass;
                // the notification is shown only when both exist.
                SparseArray<AppInfo> result = ApplicationManager.getInstance().getAppsByUid();
                AppInfo appInfo = result.get(result.keyAt(0));
                if (appInfo != null && !PassManager.getInstance().getAvailablePassesChannel().getPasses().isEmpty()) {
                    Pass pass = PassManager.getInstance().getAvailablePassesChannel().getPasses().get(0);
                    if (pass != null) {
                        PassNotification.showAppInstalledNotification(ApplicationEnvironment.getAppContext(), appInfo, pass);
                    }
                }
                break;
            }
            case R.id.v2_DebugActivity_testoption14button: {
                // The first event is reported with an empty map, then the same map gets p1 and p2
                // and is reported under a second event name.
                Map<String, String> stats = new HashMap<String, String>();
                StatsReporter.getInstance().report("TEST_LOG_UPLOADER", stats);
                stats.put("p1", "0");
                stats.put("p2", "x");
                StatsReporter.getInstance().report("TEST_LOG_UPLOADER_PARAMS", stats);
                break;
            }
            case R.id.v2_DebugActivity_testoption15button:
                // deliberately clicks a null view to force a crash
                new Handler().post(new Runnable() {
                    final View target = null;

                    @Override
                    public void run() {
                        target.performClick();
                    }
                });
                break;
            case R.id.v2_DebugActivity_testoption16button:
                // keeps a background thread busy about 90% of the time
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each loop spins for about 90 ms and then sleeps 10 ms, so one core stays
                        // near 90% busy; the thread never exits and an interrupt only shortens one
                        // sleep.
                        while (true) {
                            long stime = System.currentTimeMillis();
                            while (System.currentTimeMillis() - stime <= 90) {
                            }
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }).start();
                break;
            case R.id.v2_DebugActivity_testoption17button:
                // Each press adds another 10 MB array keyed by the current size (0, 1, 2, ...);
                // the map is static, so the memory stays held after the activity closes.
                buffers.put(buffers.size(), new byte[10 * 1024 * 1024]);
                break;
            case R.id.v2_DebugActivity_testoption18button: {
                // The activity finishes first, and the cycler over the three activity classes is
                // posted to the main thread one second later.
                finish();
                List<Class<?>> l = new ArrayList<Class<?>>();
                l.add(DrarinoPassEULAActivity.class);
                l.add(DrarinoPassFAQActivity.class);
                l.add(IPv6DialogActivity.class);
                ActivityCycler c = new ActivityCycler(l);
                ThreadUtils.postDelayedMain(c, 1000);
                break;
            }
            case R.id.v2_DebugActivity_testoption19button:
                LogFlusher.flush();
                break;
            case R.id.v2_DebugActivity_testoption20button: {
                // A fixed sample pass (id "1", price 1.00 against market price 2.00) opens the
                // pass selling screen.
                PassInfo pi = new PassInfo();
                pi.passId = ("1");
                pi.name = ("pass name");
                pi.desc = ("pass desc");
                pi.price = (1.00);
                pi.marketPrice = (2.00);
                PassSellMainActivity.start(this, pi, 1);
                break;
            }
            case R.id.v2_DebugActivity_testoption21button:
                DeviceInfo.reset();
                break;
            case R.id.v2_DebugActivity_UploadButton: {
                // The button is disabled and the old result cleared before starting; the upload
                // listener re-enables it and writes the result when the upload ends.
                setUploadEnabled(false);
                setTextById(R.id.v2_DebugActivity_UploadResult, "");
                boolean delete = ((CheckBox)findViewById(R.id.v2_DebugActivity_DeleteUploadedData)).isChecked();
                // The range runs from the last upload time to now; if nothing was ever uploaded
                // the stored time is 0, so the range starts at epoch 0.
                long firstTime = UploadManager.getLastUploadTime();
                long lastTime = TimeRange.currentTimeMillis();
                UploadManager.startUpload(firstTime, lastTime, delete, false);
                break;
            }
            case R.id.v2_DebugActivity_OpenMaxUserCenter:
                UserCenterMainActivity.start(this);
                break;
            case R.id.v2_DebugActivity_LuancherTestButton: {
                // The activity finishes and a browser view is opened; ten seconds later the pass
                // expiry dialog is started from the application context, which does not depend on
                // this activity still existing.
                BoostDebugActivity.this.finish();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.vendor.example");
                intent.setData(content_url);
                startActivity(intent);
                ThreadUtils.postDelayedMain(new Runnable() {
                    @Override
                    public void run() {
                        // Without an available pass there is no group id or title to show, so no
                        // dialog is started.
                        if (PassManager.getInstance().getAvailablePassesChannel().getPasses().isEmpty()) {
                            return;
                        }
                        Bundle extras = new Bundle();
                        Pass pass = PassManager.getInstance().getAvailablePassesChannel().getPasses().get(0);
                        extras.putString("pass_group_id", pass.groupId);
                        extras.putString("pass_title", pass.title);
                        DialogActivity.startDialogWithArgs(ApplicationEnvironment.getAppContext(),
                                PassExpiryDialog.class, extras);
                    }
                }, 10000);
                break;
            }
            case R.id.v2_DebugActivity_PlaceHolderStartActivityButton:
                // The singleton is obtained first so the slot checker exists before the slot state
                // event is posted on the bus.
                PassSlotChecker.getInstance();
                EventBus.post(new SlotStateEvent(true));
                break;
            case R.id.v2_DebugActivity_TrafficPlanButton:
                PassSlotChecker.getInstance();
                EventBus.post(new SlotStateEvent(false));
                break;
            case R.id.v2_DebugActivity_EnterBackgroundTestButton:
                PassSlotChecker.getInstance();
                break;
            case R.id.v2_DebugActivity_BackForegroundButton:
                // After a 1 s delay it shows 10, 9, ... 1, one toast per second by reposting
                // itself; after showing 1 the counter reaches 0 and is reset to 10 for the next
                // press.
                ThreadUtils.postDelayedMain(new Runnable() {
                    @Override
                    public void run() {
                        ReplaceableToast.show(getApplicationContext(), String.valueOf(resetCountdown), 2000);
                        resetCountdown--;
                        if (resetCountdown > 0) {
                            ThreadUtils.postDelayedMain(this, 1000);
                        } else {
                            resetCountdown = 10;
                        }
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * Static, so the allocated buffers outlive any single instance of this activity.
     */
    private static final SparseArray<byte[]> buffers = new SparseArray<byte[]>();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // VpnSettings fields changed by the toggles and text fields are saved when the screen is
        // destroyed.
        VpnSettings.saveSettings(this);
        UploadManager.removeListener(dataListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home arrow, enabled in onCreate, closes the screen through the overridden
        // finish.
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a comma-separated list of the online config's compress apps, using each app's label
     * when found and the package id otherwise; the result keeps a trailing ", ".
     */
    private static String describeApps() {
        StringBuilder sb = new StringBuilder();
        ApplicationManager appManager = ApplicationManager.getInstance();

        for (String packageId : OnlineConfigManager.getInstance().getConfig().getCompressApps()) {
            AppInfo appInfo = appManager.findAppByName(packageId, 3);
            String appLabel = appInfo != null ? appInfo.getLabel() : packageId;
            sb.append(appLabel).append(", ");
        }

        return sb.toString();
    }

    final void showDebugInfo() {
        PackageManager pm = getPackageManager();
        // Fallback version shown when the package manager cannot find this app's own package.
        String versionName = "0.1.0";
        try {
            versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        setTextById(R.id.v2_DebugActivity_AppVersion, versionName);
        setTextById(R.id.v2_DebugActivity_ApkVersion, "");
        setTextById(R.id.v2_DebugActivity_Registered, Boolean.toString(false));
        setTextById(R.id.v2_DebugActivity_IpAddress, "");

        String uid = DeviceInfo.getUid();
        setTextById(R.id.v2_DebugActivity_VpnUid, uid);
        setTextById(R.id.v2_DebugActivity_RegUrl, "https://registry.example");

        // set last config update time
        setTextById(R.id.v2_DebugActivity_LastOnlineUpdate, Long.toString(VpnSettings.getInstance().lastUpdate));

        // set local app names
        ApplicationManager appManager = ApplicationManager.getInstance();
        StringBuilder localSB = new StringBuilder();
        // Each local app is listed by its label, or by its uid number when no label is known.
        for (AppInfo localApp : appManager.getAllApps()) {
            int uid2 = localApp.getUid();
            Object label = appManager.getLabel(uid2);
            if (label == null) {
                label = uid2;
            }
            localSB.append(label).append(", ");
        }
        setTextById(R.id.v2_DebugActivity_LocalApps, localSB.toString());

        // set online config app names
        setTextById(R.id.v2_DebugActivity_OnlineConfig, describeApps());
        setTextById(R.id.v2_DebugActivity_LastBlackWhite, StringUtils.join(OnlineConfigManager.getInstance().getConfig().getDirectedHosts(), ","));

        // push edits of the last update field to the VPN
        EditText lastUpdateView = (EditText)findViewById(R.id.v2_DebugActivity_LastOnlineUpdate);
        // In this call the text is set before the watcher is attached, so filling the field does
        // not push a value to the VPN.
        lastUpdateView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that is not a number, including an empty field, is treated as 0.
                long last = 0;
                try {
                    last = Long.parseLong(s.toString());
                } catch (NumberFormatException e) {
                }

                VpnSettings.getInstance().lastUpdate = last;
                // The cast keeps only the low 32 bits, so a typed 4294967297 sets the limit level
                // to 1.
                VpnInterop.setLimitLevel((int) last);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // set profile options
        setupProfileSpinner();
        setupConnectionSpinner();
        setupOperatorSpinner();

        // The status field accepts a host and an optional port; it is committed only on the IME
        // done action.
        final EditText statusText = (EditText)findViewById(R.id.v2_DebugActivity_Status);
        statusText.setText(VpnSettings.getInstance().statusText);
        statusText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Returning false below lets the default done handling, such as closing the
                // keyboard, still run.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    String newText = statusText.getText().toString();
                    if (!StringUtils.isEmpty(newText))
                    {
                        // default port when none is given
                        if (newText.indexOf(":") <= 0 )
                        {
                            newText = newText + ":12419";
                        }

                        // The completed value goes to the VPN, is written back into the field so
                        // the added port is visible, and is stored in settings; clearing focus is
                        // posted so it runs after the current editor action finishes.
                        VpnInterop.removeVpnPackage(newText);
                        statusText.setText(newText);
                        VpnSettings.getInstance().statusText = newText;
                        statusText.post(new Runnable() {
                            @Override
                            public void run() {
                                statusText.clearFocus();
                            }
                        });
                    }
                    else
                    {
                        // An empty field clears the stored status text without any VPN call.
                        VpnSettings.getInstance().statusText = "";
                    }
                }
                return false;
            }
        });
    }

    /**
     * Filled in onCreate from the current traffic account and never reloaded while the screen is
     * open.
     */
    UsageInfo sumPackage;
    UsageInfo idlePackage;

    /**
     * Spinner rows follow the UsageKind declaration order, so a row position maps straight to
     * UsageKind.values()[position].
     */
    private void setupSumTrafficSpinner() {
        final EditText sumEdit = (EditText) findViewById(R.id.v2_DebugActivity_SumTrafficText);
        Spinner sumSpinner = (Spinner) findViewById(R.id.v2_DebugActivity_SumTraffic);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.debug_edit);
        for (UsageKind u : UsageKind.values()) {
            adapter.add("Sum Traffic - " + u.name() + " (KB)");
        }
        sumSpinner.setAdapter(adapter);
        sumSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Values that fail the PackageInfo2 checks are shown as an empty field rather than
                // as the raw stored number.
                if (position >= 0 && position < UsageKind.values().length) {
                    String value = "";
                    if (UsageKind.values()[position] == UsageKind.TOTAL) {
                        value = PackageInfo2.isPositive(sumPackage.total) ? String.valueOf(sumPackage.total) : "";
                    } else if (UsageKind.values()[position] == UsageKind.LEFT) {
                        value = PackageInfo2.isValid(sumPackage.left) ? String.valueOf(sumPackage.left) : "";
                    } else if (UsageKind.values()[position] == UsageKind.USED) {
                        value = PackageInfo2.isNonNegative(sumPackage.used) ? String.valueOf(sumPackage.used) : "";
                    }
                    sumEdit.setText(value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Same scheme as the sum spinner, applied to the idle package with its own spinner and text
     * field.
     */
    private void setupIdleTrafficSpinner() {
        final EditText idleEdit = (EditText) findViewById(R.id.v2_DebugActivity_IdleTrafficText);
        Spinner idleSpinner = (Spinner) findViewById(R.id.v2_DebugActivity_IdleTraffic);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.debug_edit);
        for (UsageKind u : UsageKind.values()) {
            adapter.add("Idle Traffic - " + u.name() + " (KB)");
        }
        idleSpinner.setAdapter(adapter);
        idleSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < UsageKind.values().length) {
                    String value = "";
                    if (UsageKind.values()[position] == UsageKind.TOTAL) {
                        value = PackageInfo2.isPositive(idlePackage.total) ? String.valueOf(idlePackage.total) : "";
                    } else if (UsageKind.values()[position] == UsageKind.LEFT) {
                        value = PackageInfo2.isValid(idlePackage.left) ? String.valueOf(idlePackage.left) : "";
                    } else if (UsageKind.values()[position] == UsageKind.USED) {
                        value = PackageInfo2.isNonNegative(idlePackage.used) ? String.valueOf(idlePackage.used) : "";
                    }
                    idleEdit.setText(value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Rows are the CompressionLevel names in declaration order; a selection is converted to its
     * compression index, stored as image quality and sent to the VPN filter.
     */
    private void setupProfileSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.v2_DebugActivity_Profile);
        ArrayAdapter<String> adapterProfile = new ArrayAdapter<String>(this, R.layout.debug_edit);
        for (CompressionLevel i : CompressionLevel.values()) {
            adapterProfile.add(i.name());
        }
        spinner.setAdapter(adapterProfile);
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < CompressionLevel.values().length) {
                    CompressionLevel level = CompressionLevel.values()[position];

                    UserSettings.getInstance();
                    int index = UserSettings.getCompressionIndex(level);
                    UserSettings.getInstance().setImageQuality(index);
                    VpnInterop.setFilterLevel(index);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // The selection is set after the listener is attached, so a resulting selection callback
        // re-applies the stored level.
        int profile = UserSettings.getInstance().getImageQualityOrdinal();
        spinner.setSelection(profile, true);
    }

    /**
     * Rows are the ImageQualityLevel names, but the row position itself is stored as video quality
     * and sent as the VPN traffic mode.
     */
    private void setupConnectionSpinner() {
        Spinner spinner = (Spinner)findViewById(R.id.v2_DebugActivity_Connection);

        ArrayAdapter<String> adapterConn = new ArrayAdapter<String>(this, R.layout.debug_edit);
        for (ImageQualityLevel i : ImageQualityLevel.values()) {
            adapterConn.add(i.name());
        }
        spinner.setAdapter(adapterConn);
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < ImageQualityLevel.values().length) {
                    UserSettings.getInstance().setVideoQuality(position);
                    VpnInterop.setTrafficMode(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // As in the profile spinner, the stored value is selected after the listener is attached.
        int conn = UserSettings.getInstance().getVideoQuality();
        spinner.setSelection(conn, true);
    }

    private void setupOperatorSpinner() {
        final Spinner spinner = (Spinner)findViewById(R.id.v2_DebugActivity_Operator);
        final EditText packageNameText = (EditText) findViewById(R.id.v2_DebugActivity_OperatorPackageName);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.debug_edit);
        // The cluster entries come first and one self-defined entry is appended as the last row;
        // the selection listener relies on that order.
        String[] operators = VpnSettings.getInstance().cluster.getEntries();
        for (String operator : operators) {
            adapter.add(operator);
        }
        adapter.add(getResources().getString(R.string.operator_self_define));
        adapter.setDropDownViewResource(R.layout.debug_edit);
        spinner.setAdapter(adapter);
        packageNameText.setText(VpnSettings.getInstance().cluster.getCustomEntry());
        packageNameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A non-empty value becomes the custom entry and the cluster's current entry is
                // re-sent to the VPN; an empty value changes nothing.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String newValue = packageNameText.getText().toString();
                    if (!StringUtils.isEmpty(newValue)) {
                        VpnSettings.getInstance().cluster.setCustomEntry(newValue);
                        VpnInterop.addVpnPackage(VpnSettings.getInstance().cluster.getCurrentEntry());
                        packageNameText.post(new Runnable() {
                            @Override
                            public void run() {
                                packageNameText.clearFocus();
                            }
                        });
                    }
                }
                return false;
            }
        });
        // The last row shows the custom package field; any other row unchecks the IP update
        // toggle, which fires its listener and turns turbo updating off, hides the field and
        // selects that cluster entry.
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // the last entry is the self-defined one
                if (arg2 == arg0.getCount() - 1) {
                    // An empty custom field is filled with the current entry so the user edits
                    // from it; non-empty text becomes the custom entry.
                    String str = packageNameText.getText().toString();
                    findViewById(R.id.v2_DebugActivityOperatorPackageNameLayout).setVisibility(View.VISIBLE);
                    if (StringUtils.isEmpty(str)) {
                        packageNameText.setText(VpnSettings.getInstance().cluster.getCurrentEntry());
                    } else {
                        VpnSettings.getInstance().cluster.setCustomEntry(str);
                    }
                } else {
                    ((ToggleButton)findViewById(R.id.v2_DebugActivity_UpdateIp)).setChecked(false);
                    findViewById(R.id.v2_DebugActivityOperatorPackageNameLayout).setVisibility(View.GONE);
                    VpnSettings.getInstance().cluster.selectEntry(arg2);
                }
                // Both branches end by sending the resulting current entry to the VPN.
                VpnInterop.addVpnPackage(VpnSettings.getInstance().cluster.getCurrentEntry());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        // Restores the stored selection; the listener attached above runs for it and re-sends the
        // entry.
        spinner.setSelection(VpnSettings.getInstance().cluster.getSelectedIndex(), true);
    }

    /**
     * Every id passed here must refer to a TextView, or a subclass such as EditText, or the cast
     * fails.
     */
    final void setTextById(int id, String info) {
        TextView view = (TextView) findViewById(id);
        view.setText(info);
    }

    /**
     * Every finish path on this screen, including the home arrow and the test buttons, plays the
     * reverse page animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.gd_prev_page_in, R.anim.gd_prev_page_out);
    }

    @Override
    public void onBackPressed(){
        // The views are still readable after super.onBackPressed, so the edits are saved while the
        // activity is finishing.
        super.onBackPressed();
        boolean operatorCheck = ((CheckBox)findViewById(R.id.v2_DebugActivity_OperatorCb)).isChecked();
        if (operatorCheck) {
            String override = ((TextView)findViewById(R.id.v2_DebugActivity_OperatorEdit)).getText().toString();
            SmsMonitor.setOverrideValue(override == null ? "" : override);
        }
        Spinner sumSpinner = (Spinner) findViewById(R.id.v2_DebugActivity_SumTraffic);
        // The spinner position indexes UsageKind.values(), matching the order used when the rows
        // were added.
        UsageKind sumKind = UsageKind.values()[sumSpinner.getSelectedItemPosition()];
		String sumText = ((EditText) findViewById(R.id.v2_DebugActivity_SumTrafficText))
				.getText().toString().trim();
        Spinner idleSpinner = (Spinner) findViewById(R.id.v2_DebugActivity_IdleTraffic);
        UsageKind idleKind = UsageKind.values()[idleSpinner.getSelectedItemPosition()];
		String idleText = ((EditText) findViewById(R.id.v2_DebugActivity_IdleTrafficText))
				.getText().toString().trim();
		// Any non-empty idle text turns the idle warning on, and this happens before parsing, so
		// even unparsable idle text sets it.
		boolean isWarnChecked = false;
		// Integer.MIN_VALUE marks a value the user did not give; each field stays at it unless a
		// branch below assigns it.
		int sumValue = Integer.MIN_VALUE, sumTotal = Integer.MIN_VALUE, sumUsed = Integer.MIN_VALUE, sumLeft = Integer.MIN_VALUE,
			idleValue = Integer.MIN_VALUE, idleTotal = Integer.MIN_VALUE, idleUsed = Integer.MIN_VALUE, idleLeft = Integer.MIN_VALUE;
		// A parse failure on the sum text skips the idle parse too, leaving both at MIN_VALUE.
		try {
            if (!TextUtils.isEmpty(sumText)) { sumTotal = sumValue = Integer.parseInt(sumText); }
            if (!TextUtils.isEmpty(idleText)) { isWarnChecked = true; idleTotal = idleValue = Integer.parseInt(idleText); }
        } catch (NumberFormatException e) {
        }
        boolean hasChanged = false;
        // The parsed number sits in the total slot first; for LEFT or USED it is moved to that
        // slot and total reset. For example, LEFT with "500" against a stored left of 300 sets
        // hasChanged, total to MIN_VALUE and left to 500; an equal value leaves everything at
        // MIN_VALUE.
        if (sumKind.isTotal() && sumTotal != sumPackage.total) { hasChanged = true;} else
        if (sumKind.isLeft() && sumTotal != sumPackage.left) { hasChanged = true; sumTotal = Integer.MIN_VALUE; sumLeft = sumValue; } else
        if (sumKind.isUsed() && sumTotal != sumPackage.used) { hasChanged = true; sumTotal = Integer.MIN_VALUE; sumUsed = sumValue; } else
        { sumTotal = Integer.MIN_VALUE; }
        if (idleKind.isTotal() && idleTotal != idlePackage.total) { hasChanged = true;} else
        if (idleKind.isLeft() && idleTotal != idlePackage.left) { hasChanged = true; idleTotal = Integer.MIN_VALUE; idleLeft = idleValue; } else
        if (idleKind.isUsed() && idleTotal != idlePackage.used) { hasChanged = true; idleTotal = Integer.MIN_VALUE; idleUsed = idleValue; } else
        { idleTotal = Integer.MIN_VALUE; }
        // Nothing is written when no edited value differs from what was loaded in onCreate.
        if (hasChanged) {
            int currentAccountId = CoreSettings.getInstance().getCurrentAccountId();
            PackageQuery packageQuery = TrafficPackageManager.getInstance().getTrafficAccount(currentAccountId);
            // Each UsageInfo carries only the edited value, with MIN_VALUE elsewhere, and
            // fillMissingValues derives the rest for the account before setManualUsage receives
            // them; the sum package always has its warning on, the idle one follows isWarnChecked.
            UsageInfo sum = new UsageInfo("", sumTotal, sumUsed, sumLeft, 0, PackageType.SUM, true, null);
            OperatorUtils.fillMissingValues(currentAccountId, sum);
            UsageInfo idle = new UsageInfo("", idleTotal, idleUsed, idleLeft, 0, PackageType.IDLE, isWarnChecked, null);
            OperatorUtils.fillMissingValues(currentAccountId, idle);
            packageQuery
                    .setManualUsage(sum.total, sum.used, sum.left, idle.total, idle.used, idle.left, isWarnChecked);
        }
    }

    /**
     * Shows the progress bar and disables the operator button and input while a query runs, so a
     * second set or get cannot start from the UI.
     */
    final void setLoading(boolean loading) {
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }

        if (operatorView != null) {
            operatorView.setEnabled(!loading);
        }

        if (operatorText != null) {
            operatorText.setEnabled(!loading);
        }
    }

    /**
     * Loads the operator in effect; on success the box shows it, on failure the box is cleared,
     * and loading ends in both cases.
     */
    final void fetchOperator () {
        setLoading(true);
        getApplicationContext();
        OperatorQueryTask.createGetTask(new OperatorCallback() {
            @Override
            public void onSuccess(String operator) {
                setLoading(false);
                operatorText.setText(operator);
            }
            @Override
            public void onFailure() {
                setLoading(false);
                operatorText.setText("");
                ReplaceableToast.show(getApplicationContext(), "get operator failed!", 2000);
            }
        }).execute();
    }
}
