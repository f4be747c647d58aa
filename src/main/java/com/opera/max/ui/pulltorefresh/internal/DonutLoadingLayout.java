/*
 * Drives a pull-to-refresh header that inflates a label and a DonutProgress ring. The ring's
 * progress runs from 0 to 10000 and follows the pull through setPullProgress. onPullReady fills
 * the ring, startRefreshing sets it to 8300 and spins it without end, and resetViews clears the
 * text, stops the spin and hides the ring. The pull, refreshing and release labels are only stored
 * by their setters and appear at the next matching state change.
 */
package com.opera.max.ui.pulltorefresh.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.ui.pulltorefresh.Orientation;
import com.opera.max.ui.pulltorefresh.PullMode;

@SuppressLint("ViewConstructor")
public final class DonutLoadingLayout extends LoadingLayout {

    protected final Orientation orientation;
    private ViewGroup contentContainer;
    private TextView textView;
    private DonutProgress donutProgress;
    private final Animation spinAnimation;
    private CharSequence pullLabel;
    private CharSequence refreshingLabel;
    private CharSequence releaseLabel;

    public DonutLoadingLayout(Context context, PullMode pullMode, Orientation orientation) {
        super(context, pullMode);
        this.orientation = orientation;

        LayoutInflater.from(context).inflate(R.layout.pass_pull_to_refresh_header, this);
        contentContainer = (ViewGroup) findViewById(R.id.fl_inner);
        textView = (TextView) findViewById(R.id.tips);
        donutProgress = (DonutProgress) findViewById(R.id.donut_progress);
        // A maximum of 10000 gives a scale of hundredths of a percent, which setPullProgress,
        // onPullReady and startRefreshing all use.
        donutProgress.setMax(10000);
        donutProgress.setStartingDegree(-90);
        donutProgress.setFinishedStrokeColor(context.getResources().getColor(R.color.pass_color_blue));
        // A transparent unfinished stroke means only the filled arc is drawn.
        donutProgress.setUnfinishedStrokeColor(Color.TRANSPARENT);

        // One full turn every 2500 ms about the ring's own centre (type 1 is RELATIVE_TO_SELF). A
        // repeat count of -1 means it never stops, so it runs until resetViews or showMessage
        // calls clearAnimation.
        spinAnimation = new RotateAnimation(0F, 360F, 1, 0.5F, 1, 0.5F);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(2500L);
        spinAnimation.setRepeatCount(-1);
        spinAnimation.setRepeatMode(Animation.RESTART);

        // The layout starts with empty text and a hidden, empty ring.
        resetViews();
    }

    @Override
    public final int getContentSize() {
        // HORIZONTAL measures width, and every other orientation measures height. Both are 0
        // before the container has been laid out.
        int contentSize = 0;
        switch (orientation) {
            case HORIZONTAL:
                contentSize = contentContainer.getWidth();
                break;
            default:
                contentSize = contentContainer.getHeight();
                break;
        }
        return contentSize;
    }

    @Override
    public final void hideContent() {
        // Only views that are VISIBLE become INVISIBLE. A ring set to GONE by showMessage stays
        // GONE and keeps taking no space.
        if (textView.getVisibility() == View.VISIBLE) {
            textView.setVisibility(View.INVISIBLE);
        }
        if (donutProgress.getVisibility() == View.VISIBLE) {
            donutProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void setPullProgress(float pullProgress) {

        // Values above 1 are capped, but negative values pass through. For example, 1.4 becomes
        // 1.0 and gives 10000, while 0.25 gives 2500. Dividing by 1.0 leaves the value unchanged.
        float valueAtOrBelow1 = pullProgress > 1.0F ? 1.0F :pullProgress;
        float ratio = valueAtOrBelow1 / 1.0F;
        donutProgress.setProgress((int) (ratio * 10000));
    }

    @Override
    public final void onPullReady() {
        if (textView != null) {
            textView.setText(pullLabel);
        }
        donutProgress.setVisibility(View.VISIBLE);
        donutProgress.setProgress(10000);
    }

    @Override
    public final void startRefreshing() {
        if (textView != null) {
            textView.setText(refreshingLabel);
        }
        donutProgress.setVisibility(View.VISIBLE);
        // Draws 83% of the ring, 8300 of 10000, while the spin animation turns it.
        donutProgress.setProgress(8300);
        donutProgress.startAnimation(spinAnimation);
    }

    @Override
    public final void showReleaseLabel() {
        if (textView != null) {
            textView.setText(releaseLabel);
        }
        donutProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public final void resetViews() {
        if (textView != null) {
            textView.setText("");
        }
        donutProgress.clearAnimation();
        donutProgress.setProgress(0);
        // INVISIBLE rather than GONE, so the ring keeps its space in the layout while hidden.
        donutProgress.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void showTextView() {
        // Only INVISIBLE text is shown again, so a label set to GONE elsewhere is left alone.
        if (View.INVISIBLE == textView.getVisibility()) {
            textView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public final void setLastUpdatedLabel(CharSequence label) { /* do nothing */ }

    @Override
    public final void setLoadingDrawable(Drawable drawable) { /* do nothing */ }

    /**
     * Storing the label does not change the view. It appears at the next onPullReady call; the
     * refreshing and release labels work the same way through startRefreshing and
     * showReleaseLabel.
     */
    @Override
    public final void setPullLabel(CharSequence label) {
        pullLabel = label;
    }

    @Override
    public final void setRefreshingLabel(CharSequence label) {
        refreshingLabel = label;
    }

    @Override
    public final void setReleaseLabel(CharSequence label) {
        releaseLabel = label;
    }


    public final void setTextTypeface(Typeface tf) {
        textView.setTypeface(tf);
    }

    @Override
    public final void showMessage(String message) {
        // The ring becomes GONE instead of INVISIBLE. It stays gone until onPullReady,
        // startRefreshing or showReleaseLabel makes it visible again, or resetViews makes it
        // INVISIBLE.
        textView.setText(message);
        donutProgress.clearAnimation();
        donutProgress.setVisibility(View.GONE);
    }
}
