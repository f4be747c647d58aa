/*
 * Draws one circle per page of an attached ViewPager and fills the circle of the selected page.
 * setViewPager subscribes to page changes and records the current page, and onPageSelected updates
 * it and redraws. onDraw reads the page count from the pager's adapter on every draw.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.drarino.pass.R;

/**
 * A row of circles, one per page of a ViewPager, the current page's filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
        // Falls back to 3 dp, converted to pixels by the display density, when the attribute is
        // missing.
        radius = a.getDimension(R.styleable.CirclePageIndicator_radius, 3 * getResources().getDisplayMetrics().density);
        pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, 0x66FFFFFF));
        fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, 0xFFFFFFFF));
        a.recycle();
    }

    public final void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    private int getPageCount() {
        // With no pager or no adapter the count is 0, so nothing is drawn.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // Circle centres are three radii apart, the row centred in the view.
        float step = radius * 3;
        // Example: a radius of 6 px gives a step of 18; with 3 pages in a 100 px wide view, left
        // is (100 - 36) / 2 = 32, and the centres fall at 32, 50 and 68. A single page sits at the
        // centre.
        float left = (getWidth() - step * (count - 1)) / 2;
        float cy = getHeight() / 2F;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + step * i, cy, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For a radius of 6 px this is 12 plus the top and bottom padding plus 1.
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only selection changes matter here; the scroll callbacks stay empty.
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
