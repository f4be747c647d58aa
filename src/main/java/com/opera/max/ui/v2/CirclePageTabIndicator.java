/*
 * Draws one dot for each page of the attached pager's adapter, and draws the selected dot over the
 * row at currentTab + pageOffset so it can sit between two dots. The tab count comes from the
 * adapter through getTabCount, and pageListener, built with this view, is registered on the pager
 * in setViewPager. currentTab, pageOffset and pageChangeListener are package-private, so other
 * classes in this package can reach them. An optional colorProvider supplies the selected dot's
 * colour in place of selectedColor.
 */
package com.opera.max.ui.v2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.opera.max.ui.drarino.MultiListenViewPager;
import com.drarino.pass.R;

public class CirclePageTabIndicator extends View {

    private MultiListenViewPager viewPager;
    /**
     * Radius and stroke width start in dp. The constructor converts them to pixels, and styled
     * attributes then replace them if they are set.
     */
    private float radius = 5.0f;
    private float strokeWidth = 1.0f;
    private int selectedColor = 0xffffffff;
    private int unselectedColor = 0xff555555;
    int currentTab = 0;
    float pageOffset = 0.0f;

    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final PageChangeListener pageListener = new PageChangeListener(this);
    ViewPager.OnPageChangeListener pageChangeListener = null;

    private PageCounter colorProvider = null;

    public CirclePageTabIndicator(Context context) {
        this(context, null);
    }

    public CirclePageTabIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageTabIndicator(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The conversion runs before the attributes are read, so the defaults are already in
        // pixels. At density 2.0, the 5 dp radius becomes 10 px.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, metrics);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, metrics);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageTabIndicator);
        try {
            // Indices 0 to 3 of the CirclePageTabIndicator styleable. getDimension returns pixels,
            // and the current values act as defaults.
            selectedColor = a.getColor(1, selectedColor);
            unselectedColor = a.getColor(0, unselectedColor);
            strokeWidth = a.getDimension(2, strokeWidth);
            radius = a.getDimension(3, radius);
        } finally {
            a.recycle();
        }

        selectedPaint.setAntiAlias(true);
        selectedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectedPaint.setStrokeWidth(strokeWidth);

        unselectedPaint.setAntiAlias(true);
        unselectedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        unselectedPaint.setStrokeWidth(strokeWidth);
    }

    public void setViewPager(MultiListenViewPager view) {
        viewPager = view;
        viewPager.addPageListener(pageListener);
        // The pager must already have an adapter, because getTabCount reads its count. Without
        // one, IllegalStateException is thrown.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager should have an adapter.");
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setColorProvider(PageCounter colorProvider) {
        this.colorProvider = colorProvider;
    }

    public void setCurrentTab(int position) {
        // Positions outside 0..count-1 are ignored, and so is every position when no pager is set,
        // because the count is then 0.
        if (position < 0 || position >= getTabCount()) {
            return;
        }
        currentTab = position;
        pageOffset = 0.0f;
        viewPager.setCurrentItem(currentTab);
        invalidate();
    }

    private int getTabCount() {
        // With no pager the count is 0, and onDraw draws nothing.
        return viewPager == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int tabCount = getTabCount();
        if (tabCount == 0) {
            return;
        }

        int selColor = selectedColor;
        if (colorProvider != null) {
            // With no page offset, or on the last tab, one colour from colorProvider.getCount() is
            // used. Otherwise each ARGB channel is blended by pageOffset between two getCount()
            // results.
            if (pageOffset == 0.0f || currentTab + 1 == tabCount) {
                selColor = colorProvider.getCount();
            }
            else {
                int fromColor = colorProvider.getCount();
                int toColor = colorProvider.getCount();
                selColor = Color.argb(blendColor(pageOffset, Color.alpha(fromColor), Color.alpha(toColor)),
                        blendColor(pageOffset, Color.red(fromColor), Color.red(toColor)),
                        blendColor(pageOffset, Color.green(fromColor), Color.green(toColor)),
                        blendColor(pageOffset, Color.blue(fromColor), Color.blue(toColor)));
            }
        }
        selectedPaint.setColor(selColor);
        unselectedPaint.setColor(unselectedColor);

        // Dot centres are two diameters (4 * radius) apart. For example, radius 10 and 3 tabs give
        // a spacing of 40 and a row width of 40 * 2 + 20 = 100, so a 300 px wide view starts the
        // row at 100 plus the left padding.
        final float internalWidth = radius * 2.0f * 2.0f;
        float totalWidth = tabCount == 1 ? 0 : internalWidth * (tabCount - 1);
        totalWidth += radius * 2.0f;
        float left = (getWidth() - totalWidth) / 2.0f;
        left += getPaddingLeft();
        // Centres the dots vertically. getHeight() / 2 uses integer division before the float
        // arithmetic.
        float top = (getHeight() / 2) - radius + getPaddingTop();
        final float startLeft = left;
        for (int i = 0; i < tabCount; ++i) {
            canvas.drawCircle(left + radius, top + radius, radius, unselectedPaint);
            left += internalWidth;
        }

        // The selected dot's x position is fractional. With tab 1 and offset 0.5, spacing 40 and
        // radius 10, its centre is 60 + startLeft + 10, halfway between dots 1 and 2.
        canvas.drawCircle((currentTab + pageOffset) * internalWidth + startLeft + radius, top + radius, radius,
                selectedPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = widthMeasureSpec;
        // The height is one diameter plus two stroke widths plus vertical padding, so radius 10
        // and stroke 2 give 24 px before padding. resolveSizeAndState then applies the parent's
        // limits.
        int height = (int) (2 * (radius + strokeWidth)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    private static int blendColor(float ratio, int fromColor, int toColor) {
        // Linear interpolation, truncated to an int. A ratio of 0.25 from 0 to 200 gives 50.
        return (int) (fromColor * (1 - ratio) + toColor * ratio);
    }
}
