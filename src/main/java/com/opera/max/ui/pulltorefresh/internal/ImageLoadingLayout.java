/*
 * Builds a pull-to-refresh header from an inflated layout that holds an image, a main label and a
 * secondary label. It turns the list's step calls into label and visibility changes, then hands
 * each step to an abstract hook so a subclass only has to animate the image. The pull, refreshing
 * and release labels are only stored by their setters and are shown at the next matching step, so
 * setting one does not change the text on screen. The constructor calls setLoadingDrawable, so a
 * subclass's getDefaultDrawableResId and updatePivot run before that subclass's own field
 * initialisers and constructor body.
 */
package com.opera.max.ui.pulltorefresh.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarino.pass.R;
import com.opera.max.ui.pulltorefresh.Orientation;
import com.opera.max.ui.pulltorefresh.PullMode;

/**
 * Loading layout with an image and a label. Subclasses animate the image through the pull,
 * refreshing and reset hooks.
 */
@SuppressLint("ViewConstructor")
public abstract class ImageLoadingLayout extends LoadingLayout {

    /**
     * Chooses the inflated layout and whether getContentSize measures width or height.
     */
    protected final Orientation orientation;
    protected final ImageView imageView;
    protected final Interpolator interpolator = new LinearInterpolator();
    private final ViewGroup contentContainer;
    private final TextView textView;
    private final TextView subTextView;
    /**
     * These labels stay null until their setters run; a step that shows a null label leaves the
     * text view empty.
     */
    private CharSequence pullLabel;
    private CharSequence refreshingLabel;
    private CharSequence releaseLabel;

    public ImageLoadingLayout(Context context, PullMode pullMode, Orientation orientation, TypedArray attrs) {
        super(context, pullMode);
        this.orientation = orientation;

        // Inflating with this as the root attaches the layout's top view as child 0, which the
        // next line casts to the content container.
        LayoutInflater.from(context).inflate(orientation == Orientation.HORIZONTAL
                ? R.layout.pull_to_refresh_header_horizontal : R.layout.pull_to_refresh_header_vertical, this);
        contentContainer = (ViewGroup) getChildAt(0);
        imageView = (ImageView) findViewById(R.id.pull_to_refresh_image);
        textView = (TextView) findViewById(R.id.pull_to_refresh_text);
        subTextView = (TextView) findViewById(R.id.pull_to_refresh_sub_text);

        // A drawable set through the ptrDrawable attribute takes precedence over the subclass
        // default.
        Drawable drawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
        setLoadingDrawable(drawable != null ? drawable : context.getResources().getDrawable(getDefaultDrawableResId()));
    }

    protected abstract int getDefaultDrawableResId();

    protected abstract void updatePivot(Drawable drawable);

    protected abstract void onPull(float pullProgress);

    protected abstract void onRefreshing();

    protected abstract void stopRefreshing();

    protected abstract void onPullStart();

    protected abstract void onReleaseEnd();

    @Override
    public final int getContentSize() {
        // For example, a horizontal header returns the container's width and a vertical header
        // returns its height, measured from the last layout.
        return orientation == Orientation.HORIZONTAL ? contentContainer.getWidth() : contentContainer.getHeight();
    }

    @Override
    public final void hideContent() {
        // The sub text is left alone. showTextView brings back only the text, and the image
        // returns on startRefreshing or resetViews.
        textView.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void setPullProgress(float pullProgress) {
        onPull(pullProgress);
    }

    @Override
    public final void onPullReady() {
        textView.setText(pullLabel);
        onPullStart();
    }

    @Override
    public final void startRefreshing() {
        textView.setText(refreshingLabel);
        // The image is shown again because hideContent or showMessage may have hidden it.
        imageView.setVisibility(View.VISIBLE);
        onRefreshing();
    }

    @Override
    public final void showReleaseLabel() {
        textView.setText(releaseLabel);
        onReleaseEnd();
    }

    @Override
    public final void resetViews() {
        // Restores the idle state: the pull label, a visible image, and then the subclass stops
        // its animation.
        textView.setText(pullLabel);
        imageView.setVisibility(View.VISIBLE);
        stopRefreshing();
    }

    @Override
    public final void showTextView() {
        // Only the INVISIBLE state that hideContent leaves is undone.
        if (textView.getVisibility() == View.INVISIBLE) {
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void setLastUpdatedLabel(CharSequence label) {
        subTextView.setText(label);
        // A null or empty label uses GONE, so the sub text takes no space. For example, "" hides
        // it and any other text shows it.
        subTextView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void setLoadingDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        updatePivot(drawable);
    }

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

    @Override
    public final void showMessage(String message) {
        // The image is set to GONE after the animation stops, so the message stands alone until
        // startRefreshing or resetViews makes the image visible again.
        textView.setText(message);
        stopRefreshing();
        imageView.setVisibility(View.GONE);
    }
}
