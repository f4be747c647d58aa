/*
 * Gives a pass screen one full-screen FrameLayout holding the fragment from createFragment, and
 * routes back through handleBack, whose default keeps PassBaseActivity's behaviour.
 */
package com.opera.max.ui.pass;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.opera.max.R;

/**
 * A pass screen holding the one fragment that the subclass creates. Back goes through handleBack.
 */
public abstract class FragmentHostActivity extends PassBaseActivity {

    protected FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        // Needed because the fragment transaction finds the container by this id.
        container.setId(R.id.fragment_container);
        setContentView(container);
        // replace, not add, so after recreation the container holds only the newly created
        // fragment.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, createFragment(savedInstanceState)).commit();
    }

    protected abstract Fragment createFragment(Bundle savedState);

    @Override
    protected final void goBack() {
        handleBack();
    }

    protected void handleBack() {
        super.goBack();
    }
}
