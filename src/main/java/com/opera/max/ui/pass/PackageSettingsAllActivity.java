/*
 * Hosts a SystemProperties fragment for one slot, which fills the frg_traffic container. The slot
 * id comes from the launching intent's "SLOT_ID" extra; when that is -1, it is read from the saved
 * state instead. The back action runs only when the fragment's canGoBack returns true.
 */
package com.opera.max.ui.pass;

import android.os.Bundle;

import com.opera.max.R;

public class PackageSettingsAllActivity extends PassBaseActivity {
    private SystemProperties fragment;
    private int slotId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pass_pkg_sms_setting);
        slotId = getIntent().getIntExtra("SLOT_ID", -1);
        if (slotId == -1) {
            slotId = savedInstanceState.getInt("SLOG_ID");
        }
        fragment = SystemProperties.newInstance(slotId);
        getFragmentManager().beginTransaction().replace(R.id.frg_traffic, fragment).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SLOG_ID", slotId);
    }

    @Override
    protected final void goBack() {
        // When canGoBack returns false, the back request ends here without leaving.
        if (fragment.canGoBack()) {
            super.goBack();
        }
    }
}
