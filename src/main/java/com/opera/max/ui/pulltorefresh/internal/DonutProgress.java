/*
 * Draws a circular progress ring. onDraw turns progress out of max into a sweep angle and paints
 * the unfinished arc, then the finished arc from startingDegree over it. The setters keep max
 * positive and progress between zero and max, and each one invalidates the view so the ring is
 * redrawn.
 */
package com.opera.max.ui.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring drawn as two arcs: the finished part of progress/max and the unfinished rest, starting at
 * startingDegree and running clockwise.
 */
public class DonutProgress extends View {

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress;
    private int startingDegree;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both strokes are 3 dp wide, converted to pixels with the display density.
        float strokeWidth = 3 * getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{finishedPaint, unfinishedPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
    }

    public final void setMax(int max) {
        // Zero and negative values are ignored, so the sweep calculation never divides by zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public final void setProgress(int progress) {
        // For example, with max at 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public final int getProgress() {
        return progress;
    }

    public final void setStartingDegree(int startingDegree) {
        this.startingDegree = startingDegree;
        invalidate();
    }

    public final void setFinishedStrokeColor(int color) {
        finishedPaint.setColor(color);
        invalidate();
    }

    public final void setUnfinishedStrokeColor(int color) {
        unfinishedPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = finishedPaint.getStrokeWidth() / 2;
        // The bounds are inset by half the stroke width, so the stroke, which is centred on the
        // oval's edge, stays inside the view.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // For example, progress 25 of 100 gives a 90-degree finished arc and a 270-degree
        // unfinished arc that starts at startingDegree + 90. Angles run clockwise from the three
        // o'clock position.
        float sweep = 360F * progress / max;
        canvas.drawArc(bounds, startingDegree + sweep, 360F - sweep, false, unfinishedPaint);
        canvas.drawArc(bounds, startingDegree, sweep, false, finishedPaint);
    }
}
