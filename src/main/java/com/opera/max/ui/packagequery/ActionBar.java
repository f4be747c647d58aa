/*
 * Wraps an inflated action bar layout as a plain object rather than a View. The constructor
 * inflates and sizes the bar, then binds its child views; after that, callers set the title and
 * icon and take getView() to place the bar. A tap on the home button is forwarded to the
 * registered BackHandler, if there is one.
 */
package com.opera.max.ui.packagequery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.opera.max.R;

public class ActionBar {

    private View view;

    private BackHandler callback;

    @InjectView(R.id.icon)
    private ImageView mIconView;
    @InjectView(R.id.title)
    private TextView mTitleView;

    public ActionBar(Context context) {
        this.view = View.inflate(context, R.layout.actionbar_layout, null);
        Resources resources = context.getResources();
        int height = resources.getDimensionPixelSize(R.dimen.action_bar_height);
        this.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Binding has to follow inflation, since the injector looks the child views up inside
        // view. setTitle and setIcon rely on those fields being set here.
        ButterKnife.inject(this, view);
    }

    public final void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * A null drawable hides the icon entirely (GONE) instead of leaving an empty slot.
     */
    public final void setIcon(Drawable drawable) {
        if (drawable != null) {
            mIconView.setVisibility(View.VISIBLE);
            mIconView.setImageDrawable(drawable);
        } else {
            mIconView.setVisibility(View.GONE);
        }
    }

    public final void setCallback(BackHandler callback) {
        this.callback = callback;
    }

    public final View getView() {
        return this.view;
    }

    @OnClick(R.id.home)
    protected void onClickHome() {
        if (callback != null) {
            callback.onBackRequested();
        }
    }

}
