/*
 * Base activity that reads the SLOT_ID extra in onCreate, falling back to
 * CoreSettings.DEFAULT_SLOT_ID. Subclasses must call super.onCreate before using slotId.
 */
package com.opera.max.ui.drarino;

import android.os.Bundle;

import com.opera.max.core.settings.CoreSettings;
import com.opera.max.ui.packagequery.ThemedActivity;

public abstract class SlotActivity extends ThemedActivity {

    protected int slotId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slotId = getIntent().getIntExtra("SLOT_ID", CoreSettings.DEFAULT_SLOT_ID);
    }
}
