/*
 * Fragment base class that makes the lifecycle callbacks final and routes them to subclass hooks.
 * onCreate calls setupContent, onCreateView calls createContentView, and onDestroyView calls
 * destroyContent before the superclass tears down the view.
 */
package com.opera.max.ui.v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.opera.max.ui.WorkaroundFragment;

public abstract class ContentFragment extends WorkaroundFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and receives the same bundle, which is null on a first
        // creation.
        setupContent(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The saved state is not passed on, so subclasses build their view from the inflater and
        // parent alone.
        return createContentView(inflater, parent);
    }

    @Override
    public final void onDestroyView() {
        // destroyContent runs before super.onDestroyView, so subclasses release their content
        // before the superclass handles view destruction.
        this.destroyContent();
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup parent);

    protected abstract void destroyContent();

    /**
     * The default implementation does nothing.
     */
    protected void setupContent(Bundle savedInstanceState) { /* do nothing */ }

    /**
     * The default implementation always returns true.
     */
    public boolean isSwipeEnabled() {
        return true;
    }
}
