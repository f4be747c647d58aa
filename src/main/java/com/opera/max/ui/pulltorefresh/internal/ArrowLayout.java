/*
 * Shows a pull indicator: a frame holding one arrow image that slides in and out and can flip the
 * arrow. The constructor picks the slide animations and background from the pull mode, and turns
 * the arrow upside down for PULL_FROM_END. show and hide run slide animations on the whole layout,
 * and the listener callbacks set its visibility. rotateUp and rotateDown turn only the inner
 * image. isShowing checks the running animation first, so it gives the target state while a slide
 * is still running.
 */
package com.opera.max.ui.pulltorefresh.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.opera.max.R;
import com.opera.max.ui.pulltorefresh.PullMode;

@SuppressLint("ViewConstructor")
public final class ArrowLayout extends FrameLayout implements Animation.AnimationListener {

    /**
     * The only child view. Rotation animations run on this image, while slide animations run on
     * the layout itself, so the two kinds can overlap.
     */
    private final ImageView arrowImage;
    private final Animation showAnimation;
    private final Animation hideAnimation;
    private final Animation rotateUpAnimation;
    private final Animation rotateDownAnimation;

    public ArrowLayout(Context context, PullMode pullMode) {
        super(context);

        arrowImage = new ImageView(context);
        Drawable imageDrawable = getResources().getDrawable(R.drawable.swipe_refresh_rotate_arrow);
        arrowImage.setImageDrawable(imageDrawable);
        int padding = getResources().getDimensionPixelSize(R.dimen.indicator_internal_padding);
        arrowImage.setPadding(padding, padding, padding, padding);
        addView(arrowImage);

        int showAnimationResId;
        int hideAnimationResId;
        switch (pullMode) {
            case PULL_FROM_END:
                showAnimationResId = R.anim.slide_in_from_bottom;
                hideAnimationResId = R.anim.slide_out_to_bottom;
                setBackgroundResource(R.drawable.indicator_bg_bottom);
                arrowImage.setScaleType(ImageView.ScaleType.MATRIX);
                Matrix imageMatrix = new Matrix();
                // With the MATRIX scale type, this matrix turns the arrow 180 degrees about the
                // drawable's centre so it points the other way at the bottom edge. For example, a
                // 48x48 drawable turns about (24, 24).
                imageMatrix.setRotate(180F, (float) imageDrawable.getIntrinsicWidth() / 2.0F, (float) imageDrawable.getIntrinsicHeight() / 2.0F);
                arrowImage.setImageMatrix(imageMatrix);
                break;
            case PULL_FROM_START:
            // Every mode other than PULL_FROM_END, including PULL_FROM_START, gets the top-edge
            // animations and background.
            default:
                showAnimationResId = R.anim.slide_in_from_top;
                hideAnimationResId = R.anim.slide_out_to_top;
                setBackgroundResource(R.drawable.indicator_bg_top);
                break;
        }

        showAnimation = AnimationUtils.loadAnimation(context, showAnimationResId);
        // Both slide animations report to this layout, whose onAnimationStart and onAnimationEnd
        // set the visibility.
        showAnimation.setAnimationListener(this);
        hideAnimation = AnimationUtils.loadAnimation(context, hideAnimationResId);
        hideAnimation.setAnimationListener(this);

        Interpolator rotateInterpolator = new LinearInterpolator();
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5/0.5 is the image centre. setFillAfter
        // keeps the arrow at -180 degrees after the 150 ms run, until rotateDown or clearAnimation
        // changes it.
        rotateUpAnimation = new RotateAnimation(0F, -180F, 1, 0.5F, 1, 0.5F);
        rotateUpAnimation.setInterpolator(rotateInterpolator);
        rotateUpAnimation.setDuration(150L);
        rotateUpAnimation.setFillAfter(true);
        // Turns the arrow from the flipped -180 degrees back to 0, again holding the end angle
        // after it finishes.
        rotateDownAnimation = new RotateAnimation(-180F, 0F, 1, 0.5F, 1, 0.5F);
        rotateDownAnimation.setInterpolator(rotateInterpolator);
        rotateDownAnimation.setDuration(150L);
        rotateDownAnimation.setFillAfter(true);
    }

    public final boolean isShowing() {
        Animation currentAnimation = getAnimation();
        // While a slide is attached, only the show animation counts as showing, so a hide in
        // progress returns false. onAnimationEnd clears the animation, after which the answer
        // falls back to visibility.
        return currentAnimation != null ? showAnimation == currentAnimation : getVisibility() == View.VISIBLE;
    }

    public final void hide() {
        startAnimation(hideAnimation);
    }

    public final void show() {
        // Drops any held rotation so the arrow slides in with its normal orientation.
        arrowImage.clearAnimation();
        startAnimation(showAnimation);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (animation == hideAnimation) {
            arrowImage.clearAnimation();
            // After the hide slide ends, the layout becomes GONE and takes no space, and any held
            // arrow rotation is dropped.
            setVisibility(View.GONE);
        } else if (animation == showAnimation) {
            setVisibility(View.VISIBLE);
        }
        // Detaches the finished slide so that isShowing uses visibility again.
        clearAnimation();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        /* do nothing */
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Both slides start by making the layout visible, so a hide slide can be seen while it
        // moves out.
        setVisibility(View.VISIBLE);
    }

    public final void rotateUp() {
        // The held end angle stays in place until rotateDown, show or hide ends it.
        arrowImage.startAnimation(rotateUpAnimation);
    }

    public final void rotateDown() {
        arrowImage.startAnimation(rotateDownAnimation);
    }
}
