/*
 * Reports user-interface and usage events to the StatAgentManager singleton. Each report method
 * turns its arguments into a String-to-String map through buildParams and sends it under the
 * AnalyticsEvent constant's name. The map keys are AnalyticsParam names or a literal. The two
 * manual-change reports send only the event name. Enum arguments are reported through name() or
 * toString(), so a null enum argument throws NullPointerException before anything is sent.
 */
package com.opera.max.core.util;

import com.opera.max.core.analytics.StatAgentManager;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsEvents {

    public static void reportPageShown(String page) {
        // The key is the literal "page" rather than an AnalyticsParam name; reportAppDownload
        // likewise uses the literal "app".
        Map<String, String> params = buildParams("page", page);
        StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.UI_PAGE_SHOWED.name(), params);
    }

    public static void reportAppDownload(String app) {
        Map<String, String> params = buildParams("app", app);
        StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.DOWNLOAD_APP.name(), params);
    }

    public static void reportVpnDisconnectDialog(DecisionResult result) {
        Map<String, String> params = buildParams(AnalyticsParam.DECISION.name(), result.name());
        StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.VPN_DISCONNECTED_DIALOG_DISPLAYED.name(), params);
    }

    public static void reportSavingToggle(boolean isChecked, EntryPoint entry) {
        // A checked toggle reports an empty string as MODE and an unchecked one reports "OFF",
        // alongside the entry point's constant name.
        Map<String, String> params = buildParams(
                AnalyticsParam.MODE.name(),
                isChecked ? "" : "OFF",
                AnalyticsParam.ENTRY.name(),
                entry.name());
        StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.SAVING_BUTTON_TOGGLE.name(), params);
    }

    // Arguments are alternating key/value pairs; an odd trailing key is ignored.
    public static Map<String, String> buildParams(String... params) {
        // Capacity is the pair count. A repeated key keeps its last value, e.g. ("k","1","k","2")
        // yields {k=2}, and no arguments yield an empty map.
        Map<String, String> props = new HashMap<String, String>(params.length / 2);

        for (int i = 0; i < params.length / 2; ++i) {
            props.put(params[2 * i], params[2 * i + 1]);
        }
        return props;
    }

    public static void reportBlockDialogChoice(BlockChoice choice) {
        Map<String, String> params = buildParams(AnalyticsParam.DECISION.name(), choice.name());
        StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.BLOCK_DIALOG_CHOICE.name(), params);
    }

    public static void reportExitDialogChoice(boolean isProcessed) {
        Map<String, String> params = buildParams(AnalyticsParam.MODE.name(), isProcessed ? "Exit" : "Cancel");
        StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.EXIT_DIALOG_CHOICE.name(), params);
    }

    public static void reportNotificationClick(NotificationType type) {
        Map<String, String> params = buildParams(AnalyticsParam.NOTIFICATION_TYPE.name(), type.name());
        StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.NOTIFICATIONS_CLICK.name(), params);
    }

    public static void reportNotificationDisplay(String type) {
        Map<String, String> params = buildParams(AnalyticsParam.NOTIFICATION_TYPE.name(), type);
        StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.NOTIFICATIONS_DISPLAY.name(), params);
    }

    public static void reportRealSavingState(boolean isOpen) {
        Map<String, String> params = buildParams(AnalyticsParam.MODE.name(), isOpen ? "OPEN" : "CLOSE");
        StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.REAL_SAVING_STATE.name(), params);
    }

    public static void reportUpdateDialogChoice(UpdateChoice choice) {
        // UpdateChoice does not override toString, so this sends the constant name, e.g. "NOTNOW".
        Map<String, String> params = buildParams(AnalyticsParam.UPDATE_DIALOG_CHOICE.name(),
                choice.toString());
        StatAgentManager.getInstance().trackEventWithParams(AnalyticsEvent.UPDATE_DIALOG_CHOICE.name(),
                params);
    }

    public static void reportManualTotalChange() {
        // Only the event name is sent, with no parameter map.
        StatAgentManager.getInstance().trackEvent(AnalyticsEvent.MANUALLY_CHANGE_TOTAL_PACKAGE.name());
    }

    public static void reportManualUsedChange() {
        StatAgentManager.getInstance().trackEvent(AnalyticsEvent.MANUALLY_CHANGE_USED_PACKAGE.name());
    }
}
