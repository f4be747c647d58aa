/*
 * Blocks entries in the idle used field that exceed the idle total field. An offending edit loses
 * its last character, and a toast appears only while the idle switch is checked.
 */
package com.opera.max.ui.drarino;

import android.text.Editable;
import android.text.TextWatcher;

import com.opera.max.R;

final class IdleUsedWatcher implements TextWatcher {

    final PackageQueryTrafficSettingsActivity activity;

    IdleUsedWatcher(PackageQueryTrafficSettingsActivity activity) {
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
        // An empty total parses to Integer.MIN_VALUE, so any parsed used value counts as larger.
        float value = PackageQueryTrafficSettingsActivity.parseValue(
                activity.mIdleTrafficTotalSetting.getText().toString().trim());
        float currentValue = PackageQueryTrafficSettingsActivity.parseValue(s.toString().trim());
        if (currentValue > value) {
            // The last character of the whole text is removed, not necessarily the one just typed.
            // Example: total "5", used "56" becomes "5".
            int selStart = s.toString().length();
            if (s.length() > 0) {
                // Detaching first keeps the delete and append from re-entering this watcher
                // recursively.
                activity.mIdleTrafficUsedSetting.removeTextChangedListener(activity.idleUsedWatcher);
                s.delete(selStart - 1, selStart);
                // An edit that leaves the field empty is turned into "0" rather than left blank.
                if (s.length() == 0) {
                    s.append('0');
                }
                activity.mIdleTrafficUsedSetting.addTextChangedListener(activity.idleUsedWatcher);
            }

            if (activity.mIdleTrafficSettingsSwitch.isChecked()) {
                PackageQueryTrafficSettingsActivity.showToast(R.string.TOTAL_TRAFFIC_CANT_SMALLER_THAN_USED_TOAST);
            }
        }
    }
}
