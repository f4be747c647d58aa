package com.opera.max.core.settings;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.db.ProjectionColumn;
import com.opera.max.core.traffic_package.sms.SmsColumn;
import com.opera.max.core.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The SIM slots of the device: which exist, which hold a ready SIM, which one carries data, and
 * how SMS and their provider rows map to a slot. Slot ids are the slot indexes; each slot has one
 * traffic package and account under the same id.
 */
public class CoreSettings {
    public static final int INVALID_ID = -1;
    public static final int DEFAULT_SLOT_ID = 0;
    public static final int SINGLE_SLOT_ID = 0;
    public static final int FIRST_SLOT_ID = 0;
    public static final int SECOND_SLOT_ID = 1;
    /** The phone id of an SMS whose provider row names none. */
    public static final int defaultPhoneId = 0;

    private static final String PREFS_NAME = "core_settings";
    private static final String SELECTED_SLOT_KEY = "selected_slot";
    private static final String SMS_EXTRAS_DUMP_KEY = "sms_extras_dump";

    private static CoreSettings instance;

    private int slotCount = 1;
    private boolean phoneIdColumnFailed;

    public static synchronized CoreSettings getInstance() {
        if (instance == null) {
            instance = new CoreSettings();
            instance.reload();
        }
        return instance;
    }

    public static CoreSettings getSettings() {
        return getInstance();
    }

    public static void init() {
        getInstance();
    }

    public static void load() {
        getInstance();
    }

    public static void ensureLoaded() {
        getInstance();
    }

    private void reload() {
        TelephonyManager tm = telephony();
        slotCount = tm == null ? 1 : Math.max(1, tm.getPhoneCount());
    }

    private static Context context() {
        return ApplicationEnvironment.getAppContext();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Ids of all slots, at least one. */
    public int[] getSlotIds() {
        int[] ids = new int[slotCount];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i;
        }
        return ids;
    }

    public int[] getSimSlots() {
        return getSlotIds();
    }

    public int[] getPackageIds() {
        return getSlotIds();
    }

    /** Ids of the slots holding a ready SIM. */
    public int[] getActiveSlotIds() {
        List<Integer> active = new ArrayList<Integer>();
        for (int slot : getSlotIds()) {
            if (getSimState(slot) == TelephonyManager.SIM_STATE_READY) {
                active.add(slot);
            }
        }
        int[] ids = new int[active.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = active.get(i);
        }
        return ids;
    }

    public boolean isSingleSim() {
        return slotCount <= 1;
    }

    public boolean isSingleSlotMode() {
        return isSingleSim();
    }

    public int getSimState(int slot) {
        try {
            return slotCount <= 1 ? telephony().getSimState() : telephony().getSimState(slot);
        } catch (RuntimeException e) {
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
    }

    /** A package query needs a ready SIM. */
    public static boolean isQueryBlocked(int simState) {
        return simState != TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isSlotEmpty(int slot) {
        int state = getInstance().getSimState(slot);
        return state == TelephonyManager.SIM_STATE_ABSENT || state == TelephonyManager.SIM_STATE_UNKNOWN;
    }

    public static boolean isSlotUndetected(int slot) {
        return slot == INVALID_ID;
    }

    /** The slot of the default data SIM; the first slot when it can't be told. */
    public static int getDefaultSlot() {
        int slot = SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId());
        return slot >= 0 && slot < getInstance().slotCount ? slot : DEFAULT_SLOT_ID;
    }

    public int getDataSlot() {
        return getDefaultSlot();
    }

    /** The slot the user picked, else the data slot. */
    public static int getSelectedSlot() {
        int slot = prefs().getInt(SELECTED_SLOT_KEY, INVALID_ID);
        return slot >= 0 && slot < getInstance().slotCount ? slot : getDefaultSlot();
    }

    public boolean isSlotSelectionSaved() {
        return prefs().contains(SELECTED_SLOT_KEY);
    }

    public static int getCurrentSlot() {
        return getSelectedSlot();
    }

    public static int getSlot() {
        return getCurrentSlot();
    }

    public static int getActiveSlot() {
        return getCurrentSlot();
    }

    public static int getSlotId() {
        return getCurrentSlot();
    }

    public int getCurrentPackageId() {
        return getCurrentSlot();
    }

    public int getCurrentAccountId() {
        return getCurrentSlot();
    }

    /** The operator name (CMCC, CU, CT or UNKNOWN) of the current slot's SIM. */
    public static String getCarrierType() {
        return DeviceInfo.resolveSlotCarrierType(getCurrentSlot()).name();
    }

    public static String getCarrierName() {
        return getCarrierType();
    }

    public static String getOperator() {
        return getCarrierType();
    }

    private static SubscriptionInfo subscription(int slot) {
        try {
            SubscriptionManager sm = (SubscriptionManager) context().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            return sm == null ? null : sm.getActiveSubscriptionInfoForSimSlotIndex(slot);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int subscriptionId(int slot) {
        SubscriptionInfo info = subscription(slot);
        return info == null ? SubscriptionManager.getDefaultSubscriptionId() : info.getSubscriptionId();
    }

    /** The subscription that sends SMS for the current slot. */
    public int getSenderId() {
        return subscriptionId(getCurrentSlot());
    }

    private static TelephonyManager telephony(int slot) {
        TelephonyManager tm = telephony();
        SubscriptionInfo info = subscription(slot);
        return info == null ? tm : tm.createForSubscriptionId(info.getSubscriptionId());
    }

    public String getSimSerial(int slot) {
        try {
            return telephony(slot).getSimSerialNumber();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getImsi(int slot) {
        try {
            return telephony(slot).getSubscriberId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void sendTextMessage(int subId, String destination, String text, PendingIntent sentIntent) {
        SmsManager manager = subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID
                ? SmsManager.getDefault() : SmsManager.getSmsManagerForSubscriptionId(subId);
        manager.sendTextMessage(destination, null, text, sentIntent, null);
    }

    /** The slot that received an SMS broadcast; INVALID_ID when a multi-SIM broadcast names none. */
    public int getSlotFromIntent(Intent intent) {
        int slot = intent.getIntExtra("slot", intent.getIntExtra("phone", INVALID_ID));
        if (slot == INVALID_ID) {
            int subId = intent.getIntExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, SubscriptionManager.INVALID_SUBSCRIPTION_ID);
            slot = subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID ? INVALID_ID : SubscriptionManager.getSlotIndex(subId);
        }
        return slot == INVALID_ID && isSingleSim() ? SINGLE_SLOT_ID : slot;
    }

    /** The SMS provider column naming the subscription of a message; null once it proved unreadable. */
    public ProjectionColumn getPhoneIdColumn() {
        return phoneIdColumnFailed ? null : new ProjectionColumn(SmsColumn.SUB_ID, Integer.valueOf(defaultPhoneId));
    }

    /** The slot of an SMS provider row from its subscription id; INVALID_ID when unknown. */
    public int getSlotByPhoneId(Object phoneId) {
        if (!(phoneId instanceof Number)) {
            return isSingleSim() ? SINGLE_SLOT_ID : INVALID_ID;
        }
        int id = ((Number) phoneId).intValue();
        if (isSingleSim()) {
            return SINGLE_SLOT_ID;
        }
        int slot = SubscriptionManager.getSlotIndex(id);
        return slot >= 0 ? slot : INVALID_ID;
    }

    /** Stops reading the subscription column, which failed to tell the slot. */
    public void resetSlotDetection() {
        phoneIdColumnFailed = true;
    }

    /** Keeps the extras of the SMS broadcast that failed to tell its slot, for diagnosis. */
    public void setSmsExtrasDump(String dump) {
        prefs().edit().putString(SMS_EXTRAS_DUMP_KEY, dump).apply();
    }

    public boolean isSmsReceiverEnabled() {
        return true;
    }

    public boolean isSmsObserverEnabled() {
        return true;
    }
}
