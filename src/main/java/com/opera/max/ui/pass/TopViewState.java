/*
 * A top view variant that builds or returns its view and reports its TopViewMode.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

interface TopViewState {
    View createView(Context context, ViewGroup viewGroup);

    TopViewMode getMode();
}
