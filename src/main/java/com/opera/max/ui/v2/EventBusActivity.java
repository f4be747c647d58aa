package com.opera.max.ui.v2;

import android.os.Bundle;
import android.view.View;

import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.ui.base.BaseActivity;

public abstract class EventBusActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setContentView(new View(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        StatAgentManager.getInstance().onResume(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        StatAgentManager.getInstance().onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatAgentManager.getInstance().startSession(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatAgentManager.getInstance().endSession(this);
    }
}
