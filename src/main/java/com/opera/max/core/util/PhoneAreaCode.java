/*
 * Works out per SIM slot which of three carriers the SIM belongs to, by matching its network code,
 * and the carrier's display name; region answers come from GeoLocator's province, checked against
 * a fixed province list. getDefaultCarrier applies the same lookup to the slot CoreSettings names
 * as the default.
 */
package com.opera.max.core.util;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.settings.CoreSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The region and operator of a SIM slot: the operator from the SIM's network code, the region
 * from where the device is.
 */
public final class PhoneAreaCode {
    /**
     * Unmodifiable, and its order matters: the first entry is the fallback of regionOrDefault.
     */
    private static final List<String> PROVINCES = Collections.unmodifiableList(Arrays.asList(
            "北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江", "上海", "江苏", "浙江",
            "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "重庆",
            "四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆"));

    public static List<String> allProvinces() {
        return PROVINCES;
    }

    /** The province the device is in, when known; else empty. */
    public static String regionName(int slot) {
        String province = GeoLocator.getInstance().province;
        return province == null ? "" : province;
    }

    /** The province the device is in, else the first one. */
    public static String regionOrDefault(int slot) {
        String province = regionName(slot);
        // Only an exact match with an entry counts, so an empty or differently spelled name gives
        // the first province.
        return PROVINCES.contains(province) ? province : PROVINCES.get(0);
    }

    /** The SIM's network code (MCC and MNC), empty when there is no SIM. */
    private static String simOperator(int slot) {
        try {
            Context context = ApplicationEnvironment.getAppContext();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            // A slot with no active subscription leaves the default TelephonyManager in use, so
            // the answer is then the default SIM's code.
            SubscriptionInfo info = sm == null ? null : sm.getActiveSubscriptionInfoForSimSlotIndex(slot);
            if (info != null) {
                tm = tm.createForSubscriptionId(info.getSubscriptionId());
            }
            String code = tm.getSimOperator();
            return code == null ? "" : code;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static Carrier getCarrier(int slot) {
        String code = simOperator(slot);
        // An empty code, from no SIM or an error, gives UNKNOWN.
        if (TextUtils.isEmpty(code)) {
            return Carrier.UNKNOWN;
        }
        // Only exact matches count: "46003" gives CT, and a code in none of the three groups falls
        // through to UNKNOWN.
        if (code.equals("46000") || code.equals("46002") || code.equals("46004") || code.equals("46007") || code.equals("46008")) {
            return Carrier.CMCC;
        }
        if (code.equals("46001") || code.equals("46006") || code.equals("46009")) {
            return Carrier.CU;
        }
        if (code.equals("46003") || code.equals("46005") || code.equals("46011")) {
            return Carrier.CT;
        }
        return Carrier.UNKNOWN;
    }

    public static Carrier getDefaultCarrier() {
        return getCarrier(CoreSettings.getDefaultSlot());
    }

    /** The operator's name, empty when unknown. */
    public static String getOperatorName(int slot) {
        // The names follow getCarrier, so an UNKNOWN carrier gives an empty string.
        switch (getCarrier(slot)) {
            case CMCC:
                return "中国移动";
            case CU:
                return "中国联通";
            case CT:
                return "中国电信";
            default:
                return "";
        }
    }
}
