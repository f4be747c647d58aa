/*
 * Builds the activation error screen from an intent with and without the pass title extra. With a
 * title, the hint text must contain it, and the screen closes only after its close button is
 * clicked. Without one, the screen must be finishing right after creation.
 */
package com.opera.max.ui.v2.pass;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.opera.max.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J19: the activation error dialog names the pass and closes on its button; without a pass it closes at once. */
@RunWith(RobolectricTestRunner.class)
public class PassActivationErrorActivityTest {
    /**
     * The extra is written under this literal key; if the activity reads a different key, the hint
     * check fails.
     */
    private static final String EXTRA = "com.opera.max.ui.v2.pass.PassActivationErrorActivity.pass_title";

    @Test
    public void showsThePassAndClosesOnItsButton() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PassActivationErrorActivity.class)
                .putExtra(EXTRA, "Video pass");
        PassActivationErrorActivity activity = Robolectric.buildActivity(PassActivationErrorActivity.class, intent).setup().get();
        TextView hint = (TextView) activity.findViewById(R.id.v2_activity_pass_activation_error_hint);
        assertTrue(hint.getText().toString().contains("Video pass"));
        // Not finishing before the click, so the finish seen after it comes from the button.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.v2_activity_pass_activation_error_close_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAPassTitleItClosesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PassActivationErrorActivity.class);
        // Only create() is run, so the finish must already happen while the screen is created.
        PassActivationErrorActivity activity = Robolectric.buildActivity(PassActivationErrorActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }
}
