/*
 * An ImageView that scales its drawable so its height fills the view and centres it on both axes.
 * setFrame recomputes the scale and offsets whenever the frame is set. containsPoint uses those
 * stored values to map a RelativeRect, given as fractions of the image, to view pixels for hit
 * testing. Before a frame is set with a drawable, the image size is 0 and the mapped rectangle is
 * empty, so no point is contained.
 */
package com.opera.max.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FitHeightImageView extends ImageView {
    
    private int imageHeight, imageWidth;
    private float scale = 1f;
    private float offsetX = 0;
    private float offsetY = 0;
    
    public FitHeightImageView(Context context) {
        super(context);
        // Matrix scale type is needed, or the image matrix built in setFrame would be ignored.
        setScaleType(ScaleType.MATRIX);
    }
    
    public FitHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }
    
    public FitHeightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }
    
    public final boolean containsPoint(float x, float y, RelativeRect rect) {
        // Touch coordinates are truncated to int before the test. Rect.contains includes the left
        // and top edges but excludes the right and bottom ones.
        return new Rect(toViewX(rect.left), toViewY(rect.top), toViewX(rect.right), toViewY(rect.bottom)).contains((int)x, (int)y);
    }
    
    private int toViewX(double value) {
        // Fraction × image width × scale + offset; the 0.5 already in offsetX makes the int cast
        // round to nearest. With a 720-pixel-wide image, scale 1.5 and offset 0.5, the fraction
        // 0.35694444 gives 385.5 + 0.5, which becomes 386.
        return (int)((double)this.imageWidth * value * (double)this.scale + (double)this.offsetX);
    }
    
    private int toViewY(double value) {
        return (int)((double)this.imageHeight * value * (double)this.scale + (double)this.offsetY);
    }
    
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        float rectWidth = r - l;
        float rectHeight = b - t;
        if (getDrawable() != null) {
            this.imageHeight = getDrawable().getIntrinsicHeight();
            this.imageWidth = getDrawable().getIntrinsicWidth();
            // Only the height sets the scale. A 720 × 1280 image in a 1080 × 1920 view gets 1920 /
            // 1280 = 1.5 and exactly fills it; a wider image gives a negative offsetX and is
            // cropped at both sides.
            this.scale = rectHeight / (float)this.imageHeight;
            // Centring offset plus 0.5 for rounding; in that example it is (1080 − 1080) × 0.5 +
            // 0.5 = 0.5.
            this.offsetX = ((rectWidth - (float)this.imageWidth * this.scale) * 0.5f) + 0.5f;
            this.offsetY = ((rectHeight - (float)this.imageHeight * this.scale) * 0.5f) + 0.5f;
            Matrix imageMatrix = getImageMatrix();
            imageMatrix.setScale(this.scale, this.scale, 0, 0);
            // The translation is cast to whole pixels, so the drawn offset is 0 here while the hit
            // test keeps 0.5.
            imageMatrix.postTranslate((int)this.offsetX, (int)this.offsetY);
            setImageMatrix(imageMatrix);
        }
        // The base class still applies the frame, and its result is returned.
        return super.setFrame(l, t, r, b);
    }
}
