/*
 * Themed base activity that holds exactly one fragment. onCreate makes a full-size FrameLayout the
 * content view and commits a transaction that puts createFragment()'s result into it. Subclasses
 * only provide the fragment.
 */
package com.opera.max.ui.v2;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.opera.max.ui.packagequery.ThemedActivity;

public abstract class SingleFragmentActivity extends ThemedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout container = new FrameLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The container id has to equal the one passed to replace, or the transaction finds no
        // container.
        container.setId(1);

        setContentView(container);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace runs on every onCreate, including recreation, so a fresh fragment from
        // createFragment replaces any restored one in the container.
        ft.replace(1, createFragment());
        ft.commit();
    }

    protected abstract Fragment createFragment();
}
