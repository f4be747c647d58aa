package com.opera.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The resources that aapt builds keep the ids the code names as numbers, and the layouts hold the
 * views the code looks up there.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void layoutInflatedByNumberHoldsTheViewsItsCodeLooksUp() {
        // VpnApprovalActivity: setContentView(2130903117), then the approve and cancel buttons
        View root = LayoutInflater.from(context).inflate(2130903117, null);
        assertEquals(2130903117, R.layout.v2_dialog_vpn_approval);
        assertTrue(root.findViewById(R.id.v2_vpn_approval_button) instanceof Button);
        assertTrue(root.findViewById(R.id.v2_vpn_cancel_button) instanceof Button);
        assertTrue(root.findViewById(R.id.v2_vpn_approval_line1) instanceof TextView);
    }

    @Test
    public void numericStringIdResolvesToTheStringOfThatName() {
        // DrarinoVerificationPage formats getString(2131361806, ...) with the code it shows
        assertEquals("drarino_verification_tips", context.getResources().getResourceEntryName(2131361806));
        assertTrue(context.getString(2131361806, "X").contains("X"));
        assertEquals(context.getString(R.string.back), context.getString(0x7f0a0157));
    }
}
