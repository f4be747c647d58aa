/*
 * A ViewPager that supports several page-change listeners. Each constructor installs one internal
 * listener in the pager's single listener slot. That listener forwards every selected, scrolled
 * and scroll-state callback to each listener added through addPageListener, in the order they were
 * added.
 */
package com.opera.max.ui.drarino;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.LinkedList;
import java.util.List;

public class MultiListenViewPager extends ViewPager {

    /**
     * Duplicates are allowed, so a listener added twice receives every event twice; no method here
     * removes entries.
     */
    final List<ViewPager.OnPageChangeListener> listeners = new LinkedList<ViewPager.OnPageChangeListener>();

    private final ViewPager.OnPageChangeListener innerListener = new ViewPager.OnPageChangeListener() {


        @Override
        public final void onPageSelected(int position) {
            for (ViewPager.OnPageChangeListener listener : listeners) {
                listener.onPageSelected(position);
            }
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            for (ViewPager.OnPageChangeListener listener : listeners) {
                listener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
            for (ViewPager.OnPageChangeListener listener : listeners) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };

    public MultiListenViewPager(Context context) {
        super(context);
        // The fan-out depends on holding the only listener slot. Any later setOnPageChangeListener
        // call from outside replaces innerListener and stops delivery to the list.
        setOnPageChangeListener(innerListener);
    }

    public MultiListenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPageChangeListener(innerListener);
    }

    public final void addPageListener(ViewPager.OnPageChangeListener listener) {
        // Must not be null, since the fan-out calls every entry directly on each page event.
        this.listeners.add(listener);
    }
}
