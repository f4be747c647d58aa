package com.opera.max.ui.drarino;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ax;
import android.util.AttributeSet;

import java.util.LinkedList;
import java.util.List;

/**
 * ViewPager keeps a single page-change listener; this one fans every callback out to all added
 * listeners.
 */
public class MultiListenViewPager extends ViewPager {

    /**
     * Listeners are called in insertion order and there is no way to remove one.
     */
    final List<ax> listeners = new LinkedList<ax>();

    private final ax innerListener = new ax() {


        @Override
        public final void a(int position) {
            for (ax listener : listeners) {
                listener.a(position);
            }
        }

        @Override
        public final void a(int position, float positionOffset, int positionOffsetPixels) {
            for (ax listener : listeners) {
                listener.a(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public final void b(int state) {
            for (ax listener : listeners) {
                listener.b(state);
            }
        }
    };

    public MultiListenViewPager(Context context) {
        super(context);
        // Calling setOnPageChangeListener elsewhere would replace this and stop the fan-out.
        setOnPageChangeListener(innerListener);
    }

    public MultiListenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPageChangeListener(innerListener);
    }

    public final void addPageListener(ax listener) {
        this.listeners.add(listener);
    }
}
