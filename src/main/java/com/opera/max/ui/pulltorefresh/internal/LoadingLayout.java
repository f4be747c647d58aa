package com.opera.max.ui.pulltorefresh.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.opera.max.ui.pulltorefresh.PullMode;

/**
 * The header a pull-to-refresh list shows while it is pulled and while it refreshes. The list
 * drives it through the pull, release, refreshing and reset steps; screens reach its labels
 * through getLoadingLayoutProxy.
 */
@SuppressLint("ViewConstructor")
public abstract class LoadingLayout extends FrameLayout {

    protected final PullMode pullMode;

    public LoadingLayout(Context context, PullMode pullMode) {
        super(context);
        this.pullMode = pullMode;
    }

    /** Shows the result of a refresh in place of the refreshing label. */
    public final void setRefreshResultLabel(String label) {
        showMessage(label);
    }

    public abstract int getContentSize();

    public abstract void hideContent();

    public abstract void setPullProgress(float pullProgress);

    public abstract void onPullReady();

    public abstract void startRefreshing();

    public abstract void showReleaseLabel();

    public abstract void resetViews();

    public abstract void showTextView();

    public abstract void setLastUpdatedLabel(CharSequence label);

    public abstract void setLoadingDrawable(Drawable drawable);

    public abstract void setPullLabel(CharSequence label);

    public abstract void setRefreshingLabel(CharSequence label);

    public abstract void setReleaseLabel(CharSequence label);

    public abstract void showMessage(String message);
}
