package com.opera.max.ui.pass;

import android.os.Bundle;

public class PackageSettingsAllActivity extends PassBaseActivity {
    private SystemProperties fragment;
    private int slotId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903098);
        // -1 means the extra was absent, so fall back to the saved state. The key read here must
        // match the one written in onSaveInstanceState.
        slotId = getIntent().getIntExtra("SLOT_ID", -1);
        if (slotId == -1) {
            slotId = savedInstanceState.getInt("SLOG_ID");
        }
        fragment = SystemProperties.newInstance(slotId);
        getFragmentManager().beginTransaction().replace(2131099907, fragment).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SLOG_ID", slotId);
    }

    @Override
    protected final void goBack() {
        // The fragment can veto leaving the screen, for example while it handles the back step
        // itself.
        if (fragment.canGoBack()) {
            super.goBack();
        }
    }
}
