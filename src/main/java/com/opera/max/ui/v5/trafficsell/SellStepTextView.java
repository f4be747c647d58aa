/*
 * Draws the three purchase steps as gray arrow shapes, each with a label around the vertical
 * middle. onMeasure takes the full size from the measure specs, builds the three paths and fits
 * one text size to the first label. onDraw only paints the cached paths and labels, so it depends
 * on a prior measure pass.
 */
package com.opera.max.ui.v5.trafficsell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.opera.max.core.util.UiUtils;

public class SellStepTextView extends TextView {
    /**
     * Horizontal gap between neighbouring arrows, in pixels.
     */
    private static final int arrowGap = UiUtils.dpToPx(6.0f);
    private final Paint fillPaint = new Paint();
    private int arrowDepth;
    private int segmentWidth;
    private final Path firstStep = new Path();
    private final Path secondStep = new Path();
    private final Path thirdStep = new Path();

    private int textSize;
    private int textX1, textX2, textX3, textBaseline;
    private final Paint textPaint = new Paint();

    private int measuredWidth, measuredHeight;

    public SellStepTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        fillPaint.setColor(context.getResources().getColor(
                SellUtils.getColorRes("sell_gray_e4")
                ));

        textPaint.setAntiAlias(true);
        textPaint.setColor(
                context.getResources().getColor(SellUtils.getColorRes("sell_gray_89"))
                );

        setIncludeFontPadding(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        measuredHeight = MeasureSpec.getSize(heightSpec);
        measuredWidth = MeasureSpec.getSize(widthSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);

        // For example, with height 50, width 300 and a 6 px gap, arrowDepth is 20 and segmentWidth
        // is (300 - 12 - 20) / 3 = 89, so the third arrow's tip ends at 299.
        arrowDepth = (int) (measuredHeight * 0.4);
        segmentWidth = (measuredWidth - arrowGap * 2 - arrowDepth) / 3;

        firstStep.reset();
        firstStep.moveTo(0, 0);
        firstStep.lineTo(segmentWidth, 0);
        firstStep.lineTo(segmentWidth + arrowDepth, measuredHeight / 2);
        firstStep.lineTo(segmentWidth, measuredHeight);
        firstStep.lineTo(0, measuredHeight);
        firstStep.close();

        // The second step starts one segment plus one gap in, at 95 in the example, and gets a
        // notch on its left edge that matches the previous arrow's tip.
        int secondOffset = segmentWidth + arrowGap;
        secondStep.reset();
        secondStep.moveTo(secondOffset, 0);
        secondStep.lineTo(segmentWidth + secondOffset, 0);
        secondStep.lineTo(segmentWidth + secondOffset + arrowDepth, measuredHeight / 2);
        secondStep.lineTo(segmentWidth + secondOffset, measuredHeight);
        secondStep.lineTo(secondOffset, measuredHeight);
        secondStep.lineTo(secondOffset + arrowDepth, measuredHeight / 2);
        secondStep.close();

        int thirdOffset = segmentWidth * 2 + arrowGap * 2;
        thirdStep.reset();
        thirdStep.moveTo(thirdOffset, 0);
        thirdStep.lineTo(segmentWidth + thirdOffset, 0);
        thirdStep.lineTo(segmentWidth + thirdOffset + arrowDepth, measuredHeight / 2);
        thirdStep.lineTo(segmentWidth + thirdOffset, measuredHeight);
        thirdStep.lineTo(thirdOffset, measuredHeight);
        thirdStep.lineTo(thirdOffset + arrowDepth, measuredHeight / 2);
        thirdStep.close();

        // Text size grows from 1 in 1 dp steps until the first label is at least segmentWidth
        // minus 2.5 arrow depths wide, which is 39 in the example. Because the size is raised
        // after each measurement, the final size is one step above the first one that fits.
        float textWidth, biggestTextWidth = (float) (arrowDepth * 2.5);
        textSize = 1;
        String sampleText = getContext().getString(SellUtils.getStringRes("v5_sell_pay_step_one"));
        do {
            textPaint.setTextSize(textSize);
            textWidth = textPaint.measureText(sampleText);
            textSize += UiUtils.dpToPx(1.0f);
        } while (textWidth < segmentWidth - biggestTextWidth);
        textPaint.setTextSize(textSize);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The baseline comes from the final font metrics, so the labels sit around the view's
        // vertical middle.
        textBaseline = (int) ((fm.bottom - fm.top) / 2 + (measuredHeight / 2 - fm.descent));

        // Label x positions in the example: 25 for the first, 89 + 30 + 6 = 125 for the second,
        // and 178 + 30 + 12 = 220 for the third.
        textX1 = (int) (biggestTextWidth / 2);
        textX2 = (int) (segmentWidth + arrowDepth * 1.5 + arrowGap);
        textX3 = (int) (segmentWidth * 2 + arrowDepth * 1.5 + arrowGap * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws first, so the arrows and labels are painted over any text the
        // TextView itself holds.
        super.onDraw(canvas);

        canvas.drawPath(firstStep, fillPaint);
        canvas.drawPath(secondStep, fillPaint);
        canvas.drawPath(thirdStep, fillPaint);

        canvas.drawText(
                getContext().getString(SellUtils.getStringRes("v5_sell_pay_step_one")),
                textX1,
                textBaseline,
                textPaint
                );
        canvas.drawText(
                getContext().getString(SellUtils.getStringRes("v5_sell_pay_step_two")),
                textX2,
                textBaseline,
                textPaint
                );
        canvas.drawText(
                getContext().getString(SellUtils.getStringRes("v5_sell_pay_step_three")),
                textX3,
                textBaseline,
                textPaint
                );
    }
}
