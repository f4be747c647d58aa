/*
 * Static helpers for pass screens: price checks and formatting, thresholds for low remaining usage
 * or time, detection of a configured carrier on the default slot, and byte-size formatting.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.text.TextUtils;

import com.opera.max.R;
import com.opera.max.core.telephony.SlotManager;
import com.opera.max.core.traffic_package.TrafficPackageManager;
import com.opera.max.core.update.AppSummary;
import com.opera.max.core.update.LimitType;
import com.opera.max.core.update.Pass;
import com.opera.max.core.util.Carrier;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.web.ServerTimeManager;

import java.util.Locale;

public final class PassUtils {

    public static boolean isFree(Pass item) {
        return item.price == 0;
    }

    /**
     * Note the argument order: the result is true when target exceeds source, for example
     * isGreater(5, 7) is true.
     */
    public static boolean isGreater(double source, double target) {
        return target > source;
    }

    public static String formatPrice(double price, Context context) {
        // A zero price shows the acquire button label instead of a formatted price.
        return price == 0 ? context.getString(R.string.pss_acquire_button_label) :
                context.getString(R.string.pss_price_label, price);
    }

    /**
     * Data-cap passes compare leftOverDuration against 5 MB, which is 5,242,880; all other limit
     * types compare it against 300000.
     */
    public static boolean isWithinUsageLimit(Pass item, long leftOverDuration) {
        if (AppSummary.limitTypeOf(item) == LimitType.DATACAP) {
            // 5 MB
            return leftOverDuration <= 1024L * 1024 * 5;
        }

        return leftOverDuration <= 300000L;
    }

    public static boolean isExpiringSoon(Pass pass) {
        // 3 days
        return pass.obsoleteTime - ServerTimeManager.peekInstance().getServerTime() <= 3L * 24 * 3600 * 1000;
    }

    public static boolean isCmccCarrier() {
        // CMCC is reported only when hasCarrier finds some configuration for the default slot.
        if (hasCarrier()) {
            SlotManager.ensureLoaded();
            return Carrier.CMCC == DeviceInfo.resolveSlotCarrierType(SlotManager.getDefaultSlot());
        }

        return false;
    }

    public static boolean hasCarrier() {
        SlotManager.ensureLoaded();
        int slot = SlotManager.getDefaultSlot();
        String cmcc = DeviceInfo.getSlotImsi(slot);
        // The slot counts as configured when its IMSI is non-empty and not the literal NONE, or
        // when the traffic package manager has a configuration for that slot.
        boolean isCmccConfigured = !TextUtils.isEmpty(cmcc) && !cmcc.equals("NONE");
        return isCmccConfigured
                || TrafficPackageManager.getInstance().isConfigured(slot);

    }

    public static String formatBytes(long size) {

        // Units step by powers of 1024 with one decimal: 1,572,864 gives 1.5 MB and 1023 gives
        // 1023 B. The int products fit, since 1024 cubed is 1,073,741,824.
        if (size >= 1024 * 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1f GB", size / (1024.0 * 1024 * 1024));
        } else if (size >= 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1f MB", size / (1024.0 * 1024));
        } else if (size >= 1024) {
            return String.format(Locale.CHINA, "%.1f KB", size / 1024.0);
        }

        return String.format(Locale.CHINA, "%d B", size);
    }

}
