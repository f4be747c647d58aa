/*
 * StatAgent backed by an external analytics library, active only while the online config reports
 * itself enabled. Event ids are translated through a map of known AnalyticsEvent names to labels,
 * and ids not in that map are dropped. The library is set up lazily: in init when the config is
 * already enabled, otherwise on the first tracked event after it becomes enabled. Session start
 * and end are forwarded only for Activity contexts.
 */
package com.opera.max.stats;

import android.app.Activity;
import android.content.Context;

import com.talrezo.analytics.event.Analytics;
import com.talrezo.analytics.event.AnalyticsApi;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.analytics.StatAgent;
import com.opera.max.core.util.AnalyticsEvent;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.vpn.OnlineConfigManager;

import java.util.HashMap;
import java.util.Map;

public final class StatisticsAgent implements StatAgent {
    private final String agentName = "AlifenxiStatAgent";
    /**
     * Null until initialize runs; trackEventWithParams reads it only after making sure
     * initialization happened.
     */
    private HashMap<String, String> eventLabels = null;

    private boolean initialized = false;

    private void initialize() {
        // Double-brace initialization: an anonymous HashMap subclass whose instance block fills
        // the table of tracked event names and their labels.
        eventLabels = new HashMap<String, String>(){
            {
                put(AnalyticsEvent.MAIN_UI_LAUNCHED.name(), "");
                put(AnalyticsEvent.MENU_EXIT_CLICKED.name(), "");
                put(AnalyticsEvent.MENU_FEEDBACK_CLICKED.name(), "");
                put(AnalyticsEvent.MENU_SETTINGS_CLICKED.name(), "");
                put(AnalyticsEvent.MENU_SHARE_CLICKED.name(), "");
                put(AnalyticsEvent.MANUALLY_UPGRADE_CLICKED.name(), "");
                put(AnalyticsEvent.DEVICE_NOT_SUPPORTED.name(), "");
                put(AnalyticsEvent.UPGRADE_DOWNLOAD.name(), "升级下载开始");
                put(AnalyticsEvent.UPGRADE_DOWNLOAD_SUCCEED.name(), "升级下载成功");
                put(AnalyticsEvent.UPDATE_DIALOG_SHOW.name(), "升级对话框弹出");
                put(AnalyticsEvent.UPDATE_DIALOG_CHOICE.name(), "升级对话框选择");
                put(AnalyticsEvent.NOTIFICATIONS_CLICK.name(), "");
                put(AnalyticsEvent.NOTIFICATIONS_DISPLAY.name(), "");
                put(AnalyticsEvent.VPN_APPROVAL_RESULT.name(), "");
                put(AnalyticsEvent.VPN_DISCONNECTED_DIALOG_DISPLAYED.name(), "VPN断开弹窗选择");
                put(AnalyticsEvent.MY_TRAFFIC_PAGE_DISPLAYED.name(), "");
                put(AnalyticsEvent.PACKAGE_QUERY_BUTTON_CLICKED.name(), "我的流量-流量校准");
                put(AnalyticsEvent.PACKAGE_SETTING_BUTTON_CLICKED.name(), "我的流量-套餐设置");
                put(AnalyticsEvent.TRAFFIC_RANKING_BUTTON_CLICKED.name(), "我的流量-流量排行");
                put(AnalyticsEvent.SAVING_BUTTON_TOGGLE.name(), "");
                put(AnalyticsEvent.MANUALLY_CHANGE_TOTAL_PACKAGE.name(), "手动更改套餐总量");
                put(AnalyticsEvent.MANUALLY_CHANGE_USED_PACKAGE.name(), "手动更改套餐用量");
                put(AnalyticsEvent.PACKAGE_QUERY_OK.name(), "查询套餐成功");
                put(AnalyticsEvent.PACKAGE_QUERY_ERR.name(), "");
                put(AnalyticsEvent.OPEN_BUY_PACKAGE_PAGE.name(), "售卖-进入售卖页面");
                put(AnalyticsEvent.SELL_ORDER_RECORD_CLICK.name(), "");
                put(AnalyticsEvent.SELL_INPUT_PHONE_COMPLETE.name(), "售卖-手机号输入");
                put(AnalyticsEvent.SELL_CHOICE_TRAFFIC_PACKAGE.name(), "");
                put(AnalyticsEvent.SELL_CHOICE_ALI_PAY.name(), "");
                put(AnalyticsEvent.SELL_CHOICE_WX_PAY.name(), "");
                put(AnalyticsEvent.UI_PAGE_SHOWED.name(), "");
                put(AnalyticsEvent.DOWNLOAD_APP.name(), "");
                put(AnalyticsEvent.LAUNCH_APP.name(), "");
                put(AnalyticsEvent.RED_PACKAGE_BANNER_CLICKED.name(), "");
            }
        };

        // Initializes the library with the application context, uses DeviceInfo.getChannel() as
        // the app key, and records the device uid and channel.
        AnalyticsApi.init(ApplicationEnvironment.getAppContext(), "");
        AnalyticsApi.setAppKey(DeviceInfo.getChannel());
        Analytics.recordValue("", DeviceInfo.getUid());
        Analytics.recordValue("", DeviceInfo.getChannel());
        AnalyticsApi.resume();
        AnalyticsApi.pause();
        AnalyticsApi.doNothing();

        // Set last, so if any call above throws, the next tracked event runs initialize again.
        initialized = true;
    }

    @Override
    public void init(Context context) {
        if (OnlineConfigManager.getInstance().getConfig().isEnabled()) {
            initialize();
        }
    }

    /**
     * Lifecycle hooks are empty; session tracking goes through startSession and endSession
     * instead.
     */
    @Override
    public void onResume(Context context) {
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void trackEventWithParams(String eventId, Map<String, String> params) {
        // The enabled flag is rechecked on every event, so turning the config off stops tracking
        // without further calls.
        if (!OnlineConfigManager.getInstance().getConfig().isEnabled()) {
            return;
        }

        if (!initialized) {
            initialize();
        }

        // Only ids present in the map get a label; unknown ids are skipped without error.
        String realEvent = eventLabels.get(eventId);
        if (realEvent != null) {
            // A SecurityException from sending is swallowed so tracking never breaks the caller.
            try {
                if (params == null) {
                    Analytics.sendEvent(realEvent, null);
                } else {
                    // Params are forwarded only when null or a HashMap; any other Map
                    // implementation causes the event to be dropped.
                    if(params instanceof HashMap) {
                        Analytics.sendEvent(realEvent, (HashMap<String, String>) params);
                    }
                }

            } catch(SecurityException se) {
            }
        }
    }

    @Override
    public void trackEvent(String eventId) {
        trackEventWithParams(eventId, null);
    }

    @Override
    public void startSession(Context context) {
        // Non-Activity contexts, such as a service, are ignored for session tracking.
        if (context instanceof Activity) {
            Analytics.onResume();
        }
    }

    @Override
    public void endSession(Context context) {
        if (context instanceof Activity) {
            Analytics.onPause();
        }
    }
}
