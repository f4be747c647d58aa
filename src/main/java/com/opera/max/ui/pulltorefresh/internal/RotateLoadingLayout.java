/*
 * Turns the inherited image view through an image matrix as the user pulls, then spins it during
 * refresh. updatePivot sets the rotation centre from the drawable's intrinsic size, and onPull
 * maps pull progress to an angle about that centre. onRefreshing starts an endless spin, and
 * stopRefreshing ends it and returns the matrix to identity so the next pull starts at 0 degrees.
 */
package com.opera.max.ui.pulltorefresh.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.opera.max.R;
import com.opera.max.ui.pulltorefresh.Orientation;
import com.opera.max.ui.pulltorefresh.PullMode;

public final class RotateLoadingLayout extends ImageLoadingLayout {

    private final boolean useLinearRotation;
    private final Matrix rotationMatrix;
    private float pivotX;
    private float pivotY;
    private final Animation spinAnimation;

    public RotateLoadingLayout(Context context, PullMode pullMode, Orientation orientation, TypedArray attrs) {
        super(context, pullMode, orientation, attrs);

        // Styled attribute index 15, default true, chooses between the linear and the delayed
        // angle mapping in onPull.
        useLinearRotation = attrs.getBoolean(15, true);

        // The image matrix only takes effect with the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        rotationMatrix = new Matrix();
        imageView.setImageMatrix(rotationMatrix);

        // Two full turns every 1200 ms about the view centre, using the inherited interpolator and
        // repeating without end until stopRefreshing.
        spinAnimation = new RotateAnimation(0.0F, 720.0F, 1, 0.5F, 1, 0.5F);
        spinAnimation.setInterpolator(interpolator);
        spinAnimation.setDuration(1200L);
        spinAnimation.setRepeatCount(-1);
        spinAnimation.setRepeatMode(Animation.RESTART);
    }

    @Override
    protected final int getDefaultDrawableResId() {
        return R.drawable.ic_default_app_icon;
    }

    @Override
    public final void updatePivot(Drawable drawable) {
        if (drawable != null) {
            // Rounds the centre to whole pixels, so a 25x25 drawable gives a pivot of (13, 13). A
            // null drawable keeps the previous pivot, which is (0, 0) if none was ever set.
            pivotX = Math.round((float) drawable.getIntrinsicWidth() / 2.0F);
            pivotY = Math.round((float) drawable.getIntrinsicHeight() / 2.0F);
        }
    }

    @Override
    protected final void onPull(float pullProgress) {
        // In linear mode a progress of 0.5 gives 45 degrees and 1.0 gives 90. In the other mode
        // 360p - 180 is clamped to 0..180, so the image stays still until p = 0.5, reaches 90 at p
        // = 0.75 and 180 at p = 1.
        float angle = 90.0F * pullProgress;
        if (!useLinearRotation) {
            angle = Math.max(0.0F, Math.min(180.0F, 360.0F * pullProgress - 180.0F));
        }
        rotationMatrix.setRotate(angle, pivotX, pivotY);
        imageView.setImageMatrix(rotationMatrix);
    }

    @Override
    protected final void onRefreshing() {
        imageView.startAnimation(spinAnimation);
    }

    @Override
    protected final void stopRefreshing() {
        imageView.clearAnimation();
        if (rotationMatrix != null) {
            // Resetting to identity undoes the last pull angle.
            rotationMatrix.reset();
            imageView.setImageMatrix(rotationMatrix);
        }
    }

    @Override
    protected final void onPullStart() { /* do nothing*/}

    @Override
    protected final void onReleaseEnd() { /* do nothing */ }
}
