/*
 * Lets the user enter the total and used traffic, plus an optional idle total, idle used and idle
 * time window, for the package of one slot. onCreate loads the stored values, shows them, and
 * snapshots the formatted strings. The three watchers then keep the fields consistent while
 * typing. finishActivity compares the fields with the snapshots, checks them, and writes changed
 * values through setManualUsage. finishWithResult reports whether the total changed and may
 * rescale a ratio-based daily limit.
 */
package com.opera.max.ui.drarino;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.opera.max.R;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.UserSettings;
import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.traffic_package.PackageInfo2;
import com.opera.max.core.traffic_package.TrafficPackageManager;
import com.opera.max.core.traffic_package.store.OperatorUtils;
import com.opera.max.core.traffic_package.store.PackageQuery;
import com.opera.max.core.util.AnalyticsEvents;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.ImeHandler;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.core.util.StringUtils;
import com.opera.max.core.util.UiUtils;
import com.opera.max.ui.DailyTrafficLimitType;
import com.opera.max.ui.packagequery.ScheduleTimeDialog;
import com.opera.max.util.SettingsEvent;

public class PackageQueryTrafficSettingsActivity extends SlotActivity {

    @InjectView(R.id.total_usage_settings)
    EditText mTotalUsageSetting;

    @InjectView(R.id.used_usage_settings)
    EditText mUsedUsageSetting;

    @InjectView(R.id.idle_traffic_settings_switch)
    CheckBox mIdleTrafficSettingsSwitch;

    @InjectView(R.id.idle_traffic_settings)
    private View mIdleTrafficSettingContainer;

    @InjectView(R.id.idle_traffic_total_settings)
    EditText mIdleTrafficTotalSetting;

    @InjectView(R.id.idle_traffic_used_settings)
    EditText mIdleTrafficUsedSetting;

    @InjectView(R.id.time_duaration)
    private TextView mIdleTimeDuaration;

    @InjectView(R.id.time_duaration_container)
    private View mIdleTimeDuarationContainer;

    /**
     * Switch state at load time, compared on finish to detect an enable or disable of the idle
     * item.
     */
    private boolean idleSwitchOn;

    /**
     * Only the idle time container opens a dialog. The edit fields and switch also use this
     * listener, but their ids fall to the no-op default.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.pkg_query_idle_time_duration_container:
                    showIdleTimeSetting();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The dialog does not set the shown text itself; the text is refreshed when a SettingsEvent
     * reaches onEventMainThread.
     */
    private void showIdleTimeSetting() {
        FragmentManager fragmentManager = getFragmentManager();
        ScheduleTimeDialog scheduleTimeDialog = new ScheduleTimeDialog();
        UiUtils.showDialogSafely(fragmentManager, scheduleTimeDialog);
    }

    private final CompoundButton.OnCheckedChangeListener idleSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == mIdleTrafficSettingsSwitch) {
                setIdleVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        }
    };

    /**
     * Both containers share one visibility so the idle fields and idle time row always appear
     * together.
     */
    private void setIdleVisibility(int visibility) {
        mIdleTrafficSettingContainer.setVisibility(visibility);
        mIdleTimeDuarationContainer.setVisibility(visibility);
    }

    /**
     * Formatted [total, used] strings captured in onCreate. Change detection compares the trimmed
     * field text against them, so they must be filled before any comparison.
     */
    private final String[] totalUsageValues = new String[2];
    private final String[] idleTrafficValues = new String[2];
    /**
     * Integer.MIN_VALUE marks an unloaded value. These hold the stored totals, used amounts and
     * remaining offsets in the same units parseKilobytes produces. The package-private ones are
     * read by the watcher classes.
     */
    private int totalLimit = Integer.MIN_VALUE;
    int usedLimit = Integer.MIN_VALUE;
    int totalOffset = Integer.MIN_VALUE;
    private int idleTotalLimit = Integer.MIN_VALUE;
    int idleUsedLimit = Integer.MIN_VALUE;
    int idleTotalOffset = Integer.MIN_VALUE;

    /**
     * Main-looper handler whose pending posts are cleared in onDestroy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final TotalUsageWatcher totalUsageWatcher = new TotalUsageWatcher(this);
    private final IdleTotalWatcher idleTotalWatcher = new IdleTotalWatcher(this);
    /**
     * Package-private because IdleUsedWatcher removes and re-adds this exact instance while it
     * edits its own text.
     */
    final IdleUsedWatcher idleUsedWatcher = new IdleUsedWatcher(this);

    static void showToast(int resId) {
        Context context = ApplicationEnvironment.getAppContext();
        ReplaceableToast.makeText(context, context.getString(resId), 2000);
    }

    /**
     * Parses a field value and reports an empty string as Integer.MIN_VALUE. Leading zeros are
     * stripped and a leading dot gets a "0" prefix. Examples: "007.5" gives 7.5, "00.5" becomes
     * "0.5", ".5" gives 0.5, and "000" returns 0. Text Float.parseFloat cannot read makes it throw
     * NumberFormatException.
     */
    static float parseValue(String str) {
        float value;
        if (TextUtils.isEmpty(str)) {
            // empty input is marked with Integer.MIN_VALUE
            value = Integer.MIN_VALUE;
        } else {
            int length = str.length();
            int index = 0;
            for (; index < length && str.charAt(index) == '0'; index++) {
            }
            // No leading zeros were stripped, but the string may still start with a dot.
            if (index == 0) {
                if (str.charAt(index) == '.') {
                    value = Float.parseFloat("0" + str);
                } else {
                    value = Float.parseFloat(str);
                }
            } else {
                str = str.substring(index);
                if (TextUtils.isEmpty(str)) {
                    return 0;
                }
                if (str.charAt(0) == '.') {
                    str = "0" + str;
                }
                value = Float.parseFloat(str);
            }
        }
        return value;
    }

    /**
     * super.onCreate must come first because SlotActivity sets slotId there, which the account
     * lookup needs. setContentView must precede ButterKnife.inject so the views exist before
     * updateIdleTimeText uses one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traffic_settings);
        ButterKnife.inject(this);
        updateIdleTimeText();

        PackageQuery account = TrafficPackageManager.getInstance().getTrafficAccount(slotId);
        PackageInfo2 packageInfo2 = account.getInfo();
        boolean on = packageInfo2.getIdleItem() != null && packageInfo2.getIdleItem().visible;
        setIdleVisibility(on ? View.VISIBLE : View.GONE);
        idleSwitchOn = on;

        // The listener is detached so the programmatic setChecked does not fire it during setup;
        // visibility was already set just above.
        mIdleTrafficSettingsSwitch.setOnCheckedChangeListener(null);
        mIdleTrafficSettingsSwitch.setChecked(on);
        mIdleTrafficSettingsSwitch.setOnCheckedChangeListener(idleSwitchListener);

        // formatPackageValues yields [total, used]. The used string is trimmed before the snapshot
        // copy so that the snapshot matches what the field now shows.
        String[] values = OperatorUtils.formatPackageValues(packageInfo2.getSumItem());
        mTotalUsageSetting.setText(values[0]);
        values[1] = setTrimmedText(mUsedUsageSetting, values[1]);
        System.arraycopy(values, 0, totalUsageValues, 0, values.length);
        totalLimit = OperatorUtils.getTotal(packageInfo2.getSumItem());
        totalOffset = OperatorUtils.getLeft(packageInfo2.getSumItem());
        usedLimit = OperatorUtils.getUsed(packageInfo2.getSumItem());

        values = OperatorUtils.formatPackageValues(packageInfo2.getIdleItem());
        mIdleTrafficTotalSetting.setText(values[0]);
        values[1] = setTrimmedText(mIdleTrafficUsedSetting, values[1]);
        System.arraycopy(values, 0, idleTrafficValues, 0, values.length);
        idleTotalLimit = OperatorUtils.getTotal(packageInfo2.getIdleItem());
        idleTotalOffset = OperatorUtils.getLeft(packageInfo2.getIdleItem());
        idleUsedLimit = OperatorUtils.getUsed(packageInfo2.getIdleItem());

        mIdleTrafficSettingsSwitch.setOnCheckedChangeListener(idleSwitchListener);

        // Every edit field gets the shared click listener, which ignores them, and a light grey
        // selection highlight.
        EditText[] editViews = {mTotalUsageSetting, mUsedUsageSetting,
                mIdleTrafficTotalSetting, mIdleTrafficUsedSetting};
        int highlightColor = Color.rgb(240, 240, 240);
        for (EditText edit : editViews) {
            edit.setOnClickListener(clickListener);
            edit.setHighlightColor(highlightColor);
        }
        // Watchers are attached only after the initial setText calls, so loading the stored values
        // triggers no recalculation.
        mTotalUsageSetting.addTextChangedListener(totalUsageWatcher);
        mIdleTrafficSettingsSwitch.setOnClickListener(clickListener);

        mIdleTrafficTotalSetting.addTextChangedListener(idleTotalWatcher);
        mIdleTrafficUsedSetting.addTextChangedListener(idleUsedWatcher);
        mIdleTimeDuarationContainer.setOnClickListener(clickListener);
        // Paired with the unregister in onDestroy.
        EventBus.register(this);
    }

    /**
     * Returns the text the view shows after trimming, with one trailing dot dropped. Example:
     * "12." becomes "12". The returned value is what the change snapshots store.
     */
    private static String setTrimmedText(TextView editText, String text) {
        editText.setText(text);
        text = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(text) && text.charAt(text.length() - 1) == '.') {
            text = text.substring(0, text.length() - 1);
        }
        editText.setText(text);
        return text;
    }

    /**
     * Delivered on the main thread for any SettingsEvent, so the idle time text is rebuilt each
     * time.
     */
    public void onEventMainThread(SettingsEvent event) {
        updateIdleTimeText();
    }

    private void updateIdleTimeText() {
        UserSettings settings = UserSettings.getInstance();
        mIdleTimeDuaration.setText(settings.getTrafficIdleStartTime().toString()
                + "-" + settings.getTrafficIdleEndTime());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posting defers the focus and keyboard request until after onStart returns. onDestroy
        // removes the post if it has not run yet.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                mTotalUsageSetting.requestFocus();
                ImeHandler.showKeyboard(mTotalUsageSetting);
            }
        });
    }

    /**
     * Unregistering and clearing posts before ButterKnife.reset keeps later events or the keyboard
     * runnable from reaching nulled views.
     */
    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
        handler.removeCallbacksAndMessages(null);
        ButterKnife.reset(this);
        super.onDestroy();
    }

    /**
     * Scales by 1024 and rounds, so "1.5" gives 1536. Empty text gives Integer.MIN_VALUE, because
     * Math.round clamps the scaled sentinel to that value.
     */
    private static int parseKilobytes(String value) {
        return Math.round(parseValue(value) * 1024);
    }

    private boolean isUsageChanged() {
        final String limitStr = mTotalUsageSetting.getText().toString().trim();
        final String usedStr = mUsedUsageSetting.getText().toString().trim();
        return !StringUtils.equalsNullSafe(limitStr, totalUsageValues[0])
                || !StringUtils.equalsNullSafe(usedStr, totalUsageValues[1]);
    }

    private boolean isIdleUsageChanged() {
        final String limitStr = mIdleTrafficTotalSetting.getText().toString().trim();
        final String usedStr = mIdleTrafficUsedSetting.getText().toString().trim();
        return !StringUtils.equalsNullSafe(limitStr, idleTrafficValues[0])
                || !StringUtils.equalsNullSafe(usedStr, idleTrafficValues[1]);
    }

    /**
     * Exits unchanged when no field and not the switch differs. It stays open on a non-positive
     * total or an idle total below idle used, and otherwise saves. Each validation failure
     * refocuses the offending field and shows the keyboard.
     */
    @Override
    protected final void finishActivity() {
        if (!isUsageChanged() && !isIdleUsageChanged() &&
                idleSwitchOn == mIdleTrafficSettingsSwitch.isChecked()) {
            finishWithResult(false);
            return;
        }

        float totalTraffic = parseValue(mTotalUsageSetting.getText().toString().trim());
        // The negated comparison also rejects empty text, whose parsed sentinel is negative. It
        // applies only when the total or used text changed.
        if (!(totalTraffic > 0) && isUsageChanged()) {
            showToast(R.string.SS_TOTAL_TRAFFIC_ZERO_TOAST);
            mTotalUsageSetting.requestFocus();
            ImeHandler.showKeyboard(mTotalUsageSetting);
            return;
        }

        // Checked only when idle fields changed and the switch is on, so stale idle values do not
        // block saving with idle traffic disabled.
        boolean insSmaller = parseValue(mIdleTrafficTotalSetting.getText().toString().trim())
                < parseValue(mIdleTrafficUsedSetting.getText().toString().trim());
        if (insSmaller && isIdleUsageChanged() && mIdleTrafficSettingsSwitch.isChecked()) {
            showToast(R.string.TOTAL_TRAFFIC_CANT_SMALLER_THAN_USED_TOAST);
            mIdleTrafficTotalSetting.requestFocus();
            ImeHandler.showKeyboard(mIdleTrafficTotalSetting);
            return;
        }

        PackageQuery packageQuery = TrafficPackageManager.getInstance().getTrafficAccount(slotId);
        String limitStr = mTotalUsageSetting.getText().toString().trim();
        String usedStr = mUsedUsageSetting.getText().toString().trim();
        // Unchanged fields keep the stored numbers instead of re-parsing their formatted text,
        // which would lose precision.
        int limitChanged = totalLimit;
        int usedChanged = usedLimit;
        boolean totalChanged = false;

        if (!StringUtils.equalsNullSafe(limitStr, totalUsageValues[0])) {
            limitChanged = parseKilobytes(limitStr);
            totalChanged = true;
            AnalyticsEvents.reportManualTotalChange();
        }

        if (!StringUtils.equalsNullSafe(usedStr, totalUsageValues[1])) {
            usedChanged = parseKilobytes(usedStr);
            AnalyticsEvents.reportManualUsedChange();
            totalChanged = true;
        } else if (totalChanged) {
            usedChanged = TextUtils.isEmpty(usedStr) ? 0 : usedChanged;
        }

        String insLimitStr = mIdleTrafficTotalSetting.getText().toString().trim();
        String insUsedStr = mIdleTrafficUsedSetting.getText().toString().trim();
        int insLimitChanged = idleTotalLimit;
        int insUsedChanged = idleUsedLimit;
        boolean insChanged = false;

        if (!StringUtils.equalsNullSafe(insLimitStr, idleTrafficValues[0])) {
            insLimitChanged = parseKilobytes(insLimitStr);
            insChanged = true;
        }

        if (!StringUtils.equalsNullSafe(insUsedStr, idleTrafficValues[1])) {
            insUsedChanged = parseKilobytes(insUsedStr);
            insChanged = true;
        } else if (insChanged) {
            insUsedChanged = TextUtils.isEmpty(insUsedStr) ? 0 : insUsedChanged;
        }

        // True exactly when the switch differs from its state at load.
        boolean insEnabledChanged = idleSwitchOn == !mIdleTrafficSettingsSwitch.isChecked();
        if (totalChanged || insChanged || insEnabledChanged) {
            // The offset is recomputed from the new limit and used values only for a section whose
            // values changed; otherwise the stored offset is passed back.
            int totalOffsetTemp = totalOffset;

            if (totalChanged) {
                totalOffsetTemp = OperatorUtils.difference(limitChanged, usedChanged);
            }
            int insOffsetChanged = idleTotalOffset;
            if (insChanged) {
                insOffsetChanged = OperatorUtils.difference(insLimitChanged, insUsedChanged);
            }
            // Every value is written even if only one section changed; unchanged ones carry the
            // stored numbers.
            packageQuery.setManualUsage(limitChanged, usedChanged, totalOffsetTemp,
                    insLimitChanged, insUsedChanged, insOffsetChanged,
                    mIdleTrafficSettingsSwitch.isChecked());
            Context context = ApplicationEnvironment.getAppContext();
            ReplaceableToast.makeText(context,
                    context.getResources().getString(R.string.SS_INITIALIZATION_SUCCESS_TOAST),
                    2000);
        }

        // The result flag reflects only the main total; idle-only or switch-only edits report
        // false.
        finishWithResult(totalChanged);
    }

    /**
     * Sets result code 2 with the TRAFFIC_CHANGED extra before the superclass finishes. The daily
     * limit step below then reads the still-bound total field.
     */
    private void finishWithResult(boolean changed) {
        Intent result = new Intent();
        result.putExtra("TRAFFIC_CHANGED", changed);
        setResult(2, result);
        super.finishActivity();

        if (changed) {
            int limitValue = parseKilobytes(mTotalUsageSetting.getText().toString().trim());
            if (limitValue > 0) {
                final com.opera.max.ui.UserSettings vpnSettings =
                        com.opera.max.ui.UserSettings.getInstance();
                final boolean enabled = vpnSettings.isDailyTrafficLimitEnabled();
                // The limit is rescaled only for the current core slot, with the daily limit
                // enabled and of RATIO type.
                if (slotId == CoreSettings.getInstance().getSlotId() && enabled &&
                        vpnSettings.getDailyTrafficLimitType() == DailyTrafficLimitType.RATIO) {
                    int dailyLimitRatio = vpnSettings.getDailyTrafficLimitRatio();
                    // Integer division runs left to right. Example: "10" gives 10240/1024 = 10,
                    // and with ratio 30 that is 300/100 = 3. "1.5" gives 1536/1024 = 1, so 30/100
                    // = 0.
                    vpnSettings.setDailyTrafficLimit(limitValue / 1024 * dailyLimitRatio / 100);
                }
            }
        }
    }
}
