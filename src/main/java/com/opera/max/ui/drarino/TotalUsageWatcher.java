/*
 * Keeps the used field in step with the total field. After each edit it sets used to the typed
 * total minus the stored offset, working in units of 1024 per entered unit.
 */
package com.opera.max.ui.drarino;

import android.text.Editable;
import android.text.TextWatcher;

import com.opera.max.core.traffic_package.PackageInfo2;

final class TotalUsageWatcher implements TextWatcher {

    final PackageQueryTrafficSettingsActivity activity;

    TotalUsageWatcher(PackageQueryTrafficSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        final float totalValue = PackageQueryTrafficSettingsActivity.parseValue(s.toString().trim());
        // Runs only for a positive total, a valid offset and a stored used value that is not
        // non-negative. Example: total "20" with offset 4096 gives (20480-4096)/1024, so used
        // shows "16.0".
        if (totalValue > 0 &&
                PackageInfo2.isValid(activity.totalOffset) &&
                !PackageInfo2.isNonNegative(activity.usedLimit)) {
            float totalForTf = (totalValue * 1024 - activity.totalOffset) / 1024;
            activity.mUsedUsageSetting.setText(String.valueOf(totalForTf));
        }
    }
}
