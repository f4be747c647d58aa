/*
 * Base activity that ties its lifecycle to StatAgentManager. onStart and onStop call its onResume
 * and onPause, and onResume and onPause start and end a session. The activity is passed in each
 * time.
 */
package com.opera.max.ui.v2;

import android.os.Bundle;
import android.view.View;

import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.ui.base.BaseActivity;

public abstract class EventBusActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Swapping in an empty View after destruction takes the previous view hierarchy out of the
        // content area.
        setContentView(new View(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatAgentManager.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatAgentManager.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatAgentManager.getInstance().startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatAgentManager.getInstance().endSession(this);
    }
}
