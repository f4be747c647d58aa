package com.opera.max.ui.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.drarino.pass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToggleBoxTest {
    /** Inflating the settings layout binds each ToggleBox's private views through ButterKnife.inject: a tap on the
     * box's check box reaches the listener set on the box. */
    @Test
    public void inflatedToggleBoxIsBoundAndATapReachesItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.drarino_activity_pass_settings, null);
        ToggleBox box = (ToggleBox) root.findViewById(R.id.notification);
        final List<Boolean> changes = new ArrayList<Boolean>();
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                changes.add(isChecked);
            }
        });

        box.findViewById(R.id.toggle).performClick();
        box.setChecked(false);

        assertEquals(2, changes.size());
        assertTrue(changes.get(0));
        assertEquals(Boolean.FALSE, changes.get(1));
    }
}
