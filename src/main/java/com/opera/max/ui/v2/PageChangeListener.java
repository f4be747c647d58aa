/*
 * Passes pager events to a CirclePageTabIndicator. Scrolling updates its current tab and
 * fractional offset and then redraws it. Selecting a page sets the tab, resets the offset to 0,
 * and forwards the event to the indicator's own listener when one is set.
 */
package com.opera.max.ui.v2;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final CirclePageTabIndicator indicator;

    PageChangeListener(CirclePageTabIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float f, int positionOffsetPixels) {
        indicator.currentTab = position;
        // f is the fraction of the way to the next page, from 0 up to below 1, and the indicator
        // uses it to place its dot between tabs.
        indicator.pageOffset = f;
        indicator.invalidate();
    }

    @Override
    public final void onPageSelected(int position) {
        indicator.currentTab = position;
        indicator.pageOffset = 0;

        if (indicator.pageChangeListener != null) {
            indicator.pageChangeListener.onPageSelected(position);
        }
    }
}
