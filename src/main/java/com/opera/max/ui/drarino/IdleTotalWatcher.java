/*
 * Keeps the idle used field in step with the idle total field. After each edit it sets used to the
 * typed total minus the stored idle offset, working in units of 1024 per entered unit.
 */
package com.opera.max.ui.drarino;

import android.text.Editable;
import android.text.TextWatcher;

import com.opera.max.core.traffic_package.PackageInfo2;

final class IdleTotalWatcher implements TextWatcher {

    final PackageQueryTrafficSettingsActivity activity;

    IdleTotalWatcher(PackageQueryTrafficSettingsActivity activity) {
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
        float totalValue = PackageQueryTrafficSettingsActivity.parseValue(s.toString().trim());

        // Runs only for a positive total, a valid offset and a stored used value that is not
        // non-negative. Example: total "10" gives 10240, and with offset 2048 that is 8192/1024,
        // so used shows "8.0".
        if (totalValue > 0 &&
                PackageInfo2.isValid(activity.idleTotalOffset) &&
                !PackageInfo2.isNonNegative(activity.idleUsedLimit)) {
            totalValue *= 1024.0F;
            totalValue = (totalValue - activity.idleTotalOffset) / 1024.0F;
            activity.mIdleTrafficUsedSetting.setText(String.valueOf(totalValue));
        }
    }
}
