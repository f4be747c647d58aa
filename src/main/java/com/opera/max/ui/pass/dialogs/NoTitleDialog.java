/*
 * TitleStyle dialog that reuses the inherited content view with the title view hidden; getTitle
 * still supplies the cellular-use string even though the title view is not shown.
 */
package com.opera.max.ui.pass.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.opera.max.R;

public final class NoTitleDialog extends TitleStyle {

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = super.createContentView(inflater, container);

        mTitleView.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected final String getTitle() {
        return getString(R.string.v2_menu_use_cellular);
    }

    @Override
    protected final void releaseViews() {
    }
}
