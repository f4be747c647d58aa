/*
 * Shows a screen whose hint text is built from a string template and the pass title carried by the
 * launching intent, with a button that closes it; it sets no layout when that title is missing or
 * empty and always closes without an exit animation.
 */
package com.opera.max.ui.v2.pass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.util.StringUtils;

public class PassActivationErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String passTitle = null;
        Intent intent = getIntent();
        if (intent != null) {
            passTitle = intent.getStringExtra("com.opera.max.ui.v2.pass.PassActivationErrorActivity.pass_title");
        }

        // A null intent, a missing extra or an empty title closes the activity before any layout
        // is set.
        if (StringUtils.isEmpty(passTitle)) {
            finish();
            return;
        }

        setContentView(R.layout.v2_activity_pass_activation_error);

        ((TextView)findViewById(R.id.v2_activity_pass_activation_error_hint)).setText(getString(R.string.v2_pass_activation_broken_description_template, passTitle));
        findViewById(R.id.v2_activity_pass_activation_error_close_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both animation resources turns off the transition, both for the close button
        // and for the early exit above.
        overridePendingTransition(0, 0);
    }

}
